/*
 * Robolectric tests that drive the launched menu activity by clicking its views and pressing back.
 * They then check the toggled button backgrounds, the App flags, the SoundPlay singleton's state,
 * the started intents and dialogs, and the infinity save file. Each test gets a fresh activity
 * from Host.launch in start(). Both click and pressBack idle the main looper afterwards, so posted
 * work has run before any assertion. Whether the save file from save() exists decides whether the
 * infinity button starts a game or opens the submenu.
 */
package com.soltara.FruitsLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import com.soltara.FruitsLink.tools.SoundPlay;
import com.soltara.FruitsLink.util.GameParams;
import com.soltara.FruitsLink.view.GameView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private Activity menu;

	@Before
	public void start() throws Exception {
		menu = Host.launch();
	}

	private int background(int id) {
		return Host.background(menu.findViewById(id));
	}

	/**
	 * Idling the main looper after the click runs the work the click posted, so the assertions
	 * that follow see its effects.
	 */
	private void click(int id) {
		menu.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The infinity save the menu looks for, built from the App singleton's cache path and name;
	 * the tests create it with createNewFile and later check whether the menu deleted it.
	 */
	private File save() {
		return new File(App.getInstance().cachePath, App.getInstance().cacheName);
	}

	@Test
	public void musicToggleStopsAndRestartsTheMusic() {
		assertTrue(SoundPlay.getInstance().isPlay());
		// The player is captured before toggling so that its state can still be checked after the
		// music has restarted.
		MediaPlayer first = ReflectionHelpers.getField(SoundPlay.getInstance(), "mediaPlayer");
		click(R.id.iv_bgmusic_off);
		assertEquals(R.drawable.bg_no_music_selector, background(R.id.iv_bgmusic_off));
		// App.playBgMusic reads true while the music is stopped and false once it plays again.
		assertTrue(App.playBgMusic);
		assertFalse(SoundPlay.getInstance().isPlay());
		click(R.id.iv_bgmusic_off);
		assertEquals(R.drawable.bg_music_selector, background(R.id.iv_bgmusic_off));
		assertFalse(App.playBgMusic);
		assertTrue(SoundPlay.getInstance().isPlay());
		// The player held before the first click must be released (END state) by the time the
		// music plays again.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void soundToggleMutesTheEffects() {
		// One effect played before muting sets the baseline count of 1; the count must stay at 1
		// while muted and reach 2 after unmuting.
		SoundPlay.getInstance().play(GameParams.LINK, 0);
		assertEquals(1, Host.effectsPlayed());
		click(R.id.iv_sound_off);
		assertEquals(R.drawable.no_sound_selector, background(R.id.iv_sound_off));
		assertTrue(App.playSound);
		SoundPlay.getInstance().play(GameParams.LINK, 0);
		assertEquals(1, Host.effectsPlayed());
		click(R.id.iv_sound_off);
		assertEquals(R.drawable.sound_selector, background(R.id.iv_sound_off));
		SoundPlay.getInstance().play(GameParams.LINK, 0);
		assertEquals(2, Host.effectsPlayed());
	}

	@Test
	public void moreOpensTheStoreSearch() {
		click(R.id.iv_more);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://market.android.com/search?q=pub:samplestudio", intent.getDataString());
	}

	@Test
	public void infinityWithoutASaveStartsAtLevelOne() {
		// Setting the level to 7 first shows that the click resets it to 1 rather than leaving the
		// earlier value.
		GameView.level = 7;
		click(R.id.tv_game_infinity);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("infinity", intent.getStringExtra(GameParams.GAME_MODLE));
		assertNull(intent.getStringExtra("continue"));
		assertEquals(1, GameView.level);
	}

	@Test
	public void infinityWithASaveOffersNewContinueAndBack() throws Exception {
		// With a save present, the infinity button opens the submenu instead of starting a game,
		// so no activity is started.
		assertTrue(save().createNewFile());
		click(R.id.tv_game_infinity);
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(View.GONE, menu.findViewById(R.id.ll_normal_layout).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_infinity_layout).getVisibility());

		click(R.id.tv_infinity_continue);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals("continue", intent.getStringExtra("continue"));
		assertEquals("infinity", intent.getStringExtra(GameParams.GAME_MODLE));

		// Cancelling the confirm dialog keeps the save; confirming deletes it and starts a new
		// game at level 1 without the continue extra.
		click(R.id.tv_infinity_new);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.tv_cancel).performClick();
		assertFalse(confirm.isShowing());
		assertTrue(save().exists());

		click(R.id.tv_infinity_new);
		confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.tv_ok).performClick();
		assertFalse(confirm.isShowing());
		assertFalse(save().exists());
		intent = shadowOf(menu).getNextStartedActivity();
		assertEquals("infinity", intent.getStringExtra(GameParams.GAME_MODLE));
		assertNull(intent.getStringExtra("continue"));
		assertEquals(1, GameView.level);

		click(R.id.tv_infinity_back);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.ll_normal_layout).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.ll_infinity_layout).getVisibility());
	}

	@Test
	public void backClosesTheSubmenuFirstThenAsksToExit() throws Exception {
		MediaPlayer music = ReflectionHelpers.getField(SoundPlay.getInstance(), "mediaPlayer");
		// As on a device, a released player refuses every call.
		shadowOf(music).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		assertTrue(save().createNewFile());
		click(R.id.tv_game_infinity);
		// The first back only closes the infinity submenu, and no exit dialog appears until the
		// second back.
		pressBack();
		assertEquals(View.GONE, menu.findViewById(R.id.ll_infinity_layout).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());

		pressBack();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.tv_exit_cancel).performClick();
		assertFalse(exit.isShowing());
		assertFalse(menu.isFinishing());

		pressBack();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_ok).performClick();
		assertTrue(menu.isFinishing());
		// Destroy runs only after the exit dialog's OK, and the music must be stopped afterwards.
		Host.lifecycle(menu).destroy();
		assertFalse(SoundPlay.getInstance().isPlay());
	}

	private void pressBack() {
		// The assertion requires the activity to consume the back key; the looper is then idled as
		// in click.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		ShadowLooper.idleMainLooper();
	}
}
