package com.soltara.FruitsLink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.soltara.FruitsLink.tools.GameController;
import com.soltara.FruitsLink.tools.SoundPlay;
import com.soltara.FruitsLink.util.GameParams;
import com.soltara.FruitsLink.view.GameView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The part of a device that Robolectric leaves to the launcher, in one place for the start and
 * the tests: a media decoder's info for each sound, the app's own task as the running task, and
 * a new process, whose statics start empty. Each sound is given an hour, so that no looping
 * track comes round within a test: Robolectric's player doubles its events on each loop.
 */
public final class Host {

	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

	private Host() {
	}

	public static void prepare() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context, WelcomeActivity.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		App.playBgMusic = false;
		App.playSound = false;
		GameView.level = 0;
		GameController.score = 0;
		GameParams.gameModel = null;
		ReflectionHelpers.setStaticField(GameActivity.class, "gameController", null);
		ReflectionHelpers.setStaticField(GameParams.class, "paramInstance", null);
		ReflectionHelpers.setStaticField(SoundPlay.class, "instance", null);
	}

	/** Starts the app as the launcher does: the manifest's launcher activity, under App. */
	public static Activity launch() throws Exception {
		prepare();
		Context context = RuntimeEnvironment.getApplication();
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** Starts the activity that the last one asked for, as the system does. */
	public static Activity follow(Activity from) throws Exception {
		Activity started = start(shadowOf(from).getNextStartedActivity());
		ShadowLooper.idleMainLooper();
		return started;
	}

	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent)
				.setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/**
	 * The controller of a started activity, to move it through its lifecycle as the system does
	 * when the user leaves the app or comes back.
	 */
	public static ActivityController<? extends Activity> lifecycle(Activity activity) {
		return controllers.get(activity);
	}

	/**
	 * Lets a level picker fill its pages, as its timer does once the screen is laid out; the timer
	 * stops only then, so a picker left unfilled goes on posting into later tests.
	 */
	public static void fill(Activity picker) throws InterruptedException {
		ViewPager pager = (ViewPager) picker.findViewById(R.id.vp_chose_level);
		for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}

	/** The drawable resource a view's background was made from. */
	public static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Draws the activity's window once, as the screen does on each frame. */
	public static Bitmap frame(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** How many effects the app's sound pool has played. */
	public static int effectsPlayed() {
		Object pool = ReflectionHelpers.getField(SoundPlay.getInstance(), "soundPool");
		List<?> played = ReflectionHelpers.getField(shadowOf((SoundPool) pool), "playedSounds");
		return played.size();
	}
}
