package com.soltara.FruitsLink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.soltara.FruitsLink.tools.GameController;
import com.soltara.FruitsLink.tools.SoundPlay;
import com.soltara.FruitsLink.util.GameParams;
import com.soltara.FruitsLink.view.GameView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The part of a device that Robolectric leaves to the launcher, in one place for the start and
 * the tests: a media decoder's info for each sound, the app's own task as the running task, and
 * a new process, whose statics start empty.
 */
public final class Host {

	private Host() {
	}

	public static void prepare() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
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
		clear(GameActivity.class, "gameController");
		clear(GameParams.class, "paramInstance");
		clear(SoundPlay.class, "instance");
	}

	/** Starts the app as the launcher does: the manifest's launcher activity, under App. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		prepare();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup();
	}

	private static void clear(Class<?> owner, String name) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
