/*
 * Plays the game end to end under Robolectric: Host launches the menu, start walks it into a
 * mode's picker and then GameActivity, and the tests tap cells, press the tool and pause buttons
 * and click dialog buttons as a player would. The board is read and rewritten through the static
 * gameController that GameActivity holds, so arrange can set exact layouts on the live map. Time
 * passes only when the main looper is idled, which drives the level clock, the combo and
 * time-outs; Host.frame draws the window when a step needs a draw pass.
 */
package com.soltara.FruitsLink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltara.FruitsLink.sqlite.DBManager;
import com.soltara.FruitsLink.tools.GameController;
import com.soltara.FruitsLink.tools.SoundPlay;
import com.soltara.FruitsLink.util.GameParams;
import com.soltara.FruitsLink.util.MyPreferenceUtils;
import com.soltara.FruitsLink.view.GameView;
import com.soltara.FruitsLink.view.ProgressBars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * The current game screen; start and the continue test replace it, and every helper reads from
	 * it.
	 */
	private Activity game;

	/** Opens a mode from the menu and starts a level of it as the picker does. */
	private void start(int entry, String mode, int level) throws Exception {
		Activity menu = Host.launch();
		menu.findViewById(entry).performClick();
		Activity next = Host.follow(menu);
		// When the menu entry leads straight to GameActivity it is kept; otherwise the picker must
		// fill its pages before the game is started from it.
		if (next instanceof GameActivity) {
			game = next;
			return;
		}
		Host.fill(next);
		// Set before starting, as the picker does on a tap.
		GameView.level = level;
		next.startActivity(new Intent(next, GameActivity.class).putExtra(GameParams.GAME_MODLE, mode));
		game = Host.follow(next);
	}

	private GameController controller() {
		// Read on each call, since Host.prepare clears this static and the next game screen sets
		// it again.
		return ReflectionHelpers.getStaticField(GameActivity.class, "gameController");
	}

	private int[][] map() {
		return ReflectionHelpers.getField(controller(), "map");
	}

	private GameView board() {
		// The board view is the first child of the R.id.GameView container.
		return (GameView) ((ViewGroup) game.findViewById(R.id.GameView)).getChildAt(0);
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/**
	 * Counts every non-empty cell, border included.
	 */
	private int tiles() {
		int count = 0;
		for (int[] column : map()) {
			for (int cell : column) {
				count += cell == 0 ? 0 : 1;
			}
		}
		return count;
	}

	private boolean dead() {
		return ReflectionHelpers.callInstanceMethod(controller(), "die");
	}

	/** Empties the board and puts tiles in it: x, y, icon for each. */
	private void arrange(int... tiles) {
		// Writes into the controller's own array after clearing every cell, so the view and die
		// see exactly the listed tiles.
		for (int[] column : map()) {
			Arrays.fill(column, 0);
		}
		for (int i = 0; i < tiles.length; i += 3) {
			map()[tiles[i]][tiles[i + 1]] = tiles[i + 2];
		}
	}

	private void tap(int x, int y) {
		GameView board = board();
		int offsetX = ReflectionHelpers.getField(board, "offsetX");
		int offsetY = ReflectionHelpers.getField(board, "offsetY");
		// Only ACTION_DOWN is sent. A cell's centre is its index times the icon size, minus the
		// view offset, plus half an icon: with 90-pixel icons and offsetX 90, cell 2 lands at 180
		// - 90 + 45 = 135.
		long now = SystemClock.uptimeMillis();
		board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				x * board.getIconWidth() - offsetX + board.getIconWidth() / 2f,
				y * board.getIconHeight() - offsetY + board.getIconHeight() / 2f, 0));
	}

	/** Links two tiles and lets the screen draw the line and the board settle. */
	private void link(int x1, int y1, int x2, int y2) {
		tap(x1, y1);
		tap(x2, y2);
		// The pair leaves the map on the draw pass, as the tips test shows two tiles selected
		// before Host.frame and two fewer after; the 200 ms idle then runs what was posted.
		Host.frame(game);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	private void click(int id) {
		game.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private void clickIn(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void waitFor(int id, String shown) throws InterruptedException {
		// Real sleeps between looper runs give work done off the main thread time to post; after
		// 100 rounds, about 5 seconds, the assert fails with the last text.
		for (int i = 0; i < 100 && !text(id).equals(shown); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(shown, text(id));
	}

	@Test
	public void aLevelStartsWithALinkablePairAndItsClock() throws Exception {
		start(R.id.tv_game_arcade, "Arcade", 1);
		assertEquals("Level 1", text(R.id.tv_game_level));
		assertEquals("0", text(R.id.tv_game_score));
		// Arcade level 1 starts with no tips and one shuffle.
		assertEquals("x0", text(R.id.tv_tips));
		assertEquals("x1", text(R.id.tv_shuffle));
		assertEquals(8, tiles());
		assertFalse(dead());
		assertEquals(26500, ((ProgressBar) game.findViewById(R.id.pb_game_time)).getMax());
		// The bar counts time left: 26500 - 10000 = 16500 after ten seconds, within a second.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(16500, ((ProgressBar) game.findViewById(R.id.pb_game_time)).getProgress(), 1000);
	}

	@Test
	public void linkingRemovesThePairScoresAndTidiesTheBoard() throws Exception {
		start(R.id.tv_game_arcade, "Arcade", 1);
		// Triples of x, y, icon: icon 1 at (2,2) and (5,2), icon 2 at (6,2) and (6,5), icon 3 at
		// (3,7) and (4,7).
		arrange(2, 2, 1, 5, 2, 1, 6, 2, 2, 6, 5, 2, 3, 7, 3, 4, 7, 3);
		ProgressBars combo = (ProgressBars) game.findViewById(R.id.pb_combo);
		int[] reported = { -1 };
		combo.setOnProgressChangeListener((duration, progress, rate) -> reported[0] = progress);
		// Tapping a tile of another icon replaces the selection with the new tile.
		tap(2, 2);
		tap(6, 2);
		assertEquals(Arrays.asList(new Point(6, 2)), board().getSelected());
		tap(2, 2);
		link(2, 2, 5, 2);
		// Level 1 tidies toward the left: the row closes up from the right.
		assertEquals(2, map()[2][2]);
		assertEquals(0, map()[5][2]);
		assertEquals(0, map()[6][2]);
		assertEquals(4, tiles());
		assertEquals("10", text(R.id.tv_game_score));
		waitFor(R.id.tv_combo, "1");
		// The first link scores 10 and starts a chain of one; the second, in the same chain, adds
		// 20 for 30.
		link(3, 7, 4, 7);
		assertEquals("30", text(R.id.tv_game_score));
		waitFor(R.id.tv_combo, "2");
		// The combo bar stays within 0 to 1000 and the listener hears the value the bar holds;
		// once the chain runs out the count returns to 0.
		assertTrue(combo.getProgress() > 0 && combo.getProgress() <= 1000);
		assertEquals(combo.getProgress(), reported[0]);
		waitFor(R.id.tv_combo, "0");
	}

	@Test
	public void aDeadBoardReshufflesItself() throws Exception {
		// Level 2 leaves the board untidied, so only a reshuffle can move the corner tiles.
		start(R.id.tv_game_arcade, "Arcade", 2);
		// Crossed pairs in a corner cannot link; the other pair can.
		arrange(1, 1, 3, 2, 2, 3, 2, 1, 4, 1, 2, 4, 4, 5, 1, 7, 5, 1);
		assertFalse(dead());
		// Linking the only free pair leaves the crossed corner, yet die is false and four tiles
		// remain; 3 + 3 + 4 + 4 = 14 shows all four still fill those corner cells, now in a
		// linkable order.
		link(4, 5, 7, 5);
		assertFalse(dead());
		assertEquals(4, tiles());
		assertEquals(14, map()[1][1] + map()[2][2] + map()[2][1] + map()[1][2]);
	}

	@Test
	public void tipsAndShuffleActUntilTheyRunOut() throws Exception {
		// Infinity starts on a full 36-tile board with one tip and one shuffle.
		start(R.id.tv_game_infinity, "infinity", 1);
		assertEquals(36, tiles());
		click(R.id.iv_tips);
		// A tip selects a pair and the next draw removes it, scoring 10 and using the last tip.
		assertEquals(2, board().getSelected().size());
		Host.frame(game);
		assertEquals(34, tiles());
		assertEquals("x0", text(R.id.tv_tips));
		assertEquals("10", text(R.id.tv_game_score));
		// With no tips left the button changes nothing.
		click(R.id.iv_tips);
		Host.frame(game);
		assertEquals(34, tiles());

		int[][] before = copy(map());
		click(R.id.iv_shuffle);
		assertEquals("x0", text(R.id.tv_shuffle));
		// A shuffle keeps the same tiles, compared as sorted values, and leaves a move.
		assertEquals(sorted(before), sorted(map()));
		assertFalse(dead());
		before = copy(map());
		// A second shuffle, with none left, leaves every cell as it was.
		click(R.id.iv_shuffle);
		assertArrayEquals(before, map());
	}

	private static int[][] copy(int[][] map) {
		// Deep copy, since the game changes the column arrays in place.
		int[][] copy = new int[map.length][];
		for (int i = 0; i < map.length; i++) {
			copy[i] = map[i].clone();
		}
		return copy;
	}

	private static String sorted(int[][] map) {
		// Flattens and sorts all cells, empty ones included, so layouts with the same tiles
		// compare equal.
		int[] all = Arrays.stream(map).flatMapToInt(Arrays::stream).sorted().toArray();
		return Arrays.toString(all);
	}

	/** Clears the board with its last pair, after the clock has run for the given seconds. */
	private void win(int seconds) {
		// The clock runs first so the rating reflects it; then a lone pair of icon 5 at (3,3) and
		// (6,3), with (4,3) and (5,3) empty, is linked to clear the board.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
		arrange(3, 3, 5, 6, 3, 5);
		link(3, 3, 6, 3);
	}

	private int stars() {
		// The star count shows as the rating bar's background drawable.
		return Host.background(dialog().findViewById(R.id.ratingBar));
	}

	@Test
	public void clearingALevelGivesStarsAndOpensTheNext() throws Exception {
		start(R.id.tv_game_arcade, "Arcade", 1);
		win(0);
		assertTrue(dialog().isShowing());
		// Won at once, level 1 earns three stars and opens level 2 with zero, in the stars map and
		// in preferences.
		assertEquals(R.drawable.star_3, stars());
		assertEquals(Integer.valueOf(3), App.getInstance().arcadeStarsMap.get(1));
		assertEquals(Integer.valueOf(0), App.getInstance().arcadeStarsMap.get(2));
		assertEquals(0, MyPreferenceUtils.getInt(game, "Arcade", "2"));
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.btn_nextlevel).getVisibility());

		clickIn(dialog(), R.id.btn_nextlevel);
		assertEquals("Level 2", text(R.id.tv_game_level));
		assertEquals(16, tiles());
		win(15);
		// Fifteen seconds on the clock earn two stars; twenty-five, below, earn one.
		assertEquals(R.drawable.star_2, stars());
		clickIn(dialog(), R.id.btn_retry);
		assertEquals("Level 2", text(R.id.tv_game_level));
		assertEquals(16, tiles());
		win(25);
		assertEquals(R.drawable.star_1, stars());
		// A replay keeps the better rating, and the stars of the level after it.
		assertEquals(Integer.valueOf(2), App.getInstance().arcadeStarsMap.get(2));
		clickIn(dialog(), R.id.btn_menu);
		assertTrue(game.isFinishing());
		start(R.id.tv_game_arcade, "Arcade", 1);
		win(25);
		// Replaying level 1 for fewer stars keeps its 3, and level 2 keeps its 2 in preferences
		// instead of reopening at 0.
		assertEquals(Integer.valueOf(3), App.getInstance().arcadeStarsMap.get(1));
		assertEquals(2, MyPreferenceUtils.getInt(game, "Arcade", "2"));
	}

	@Test
	public void theLastLevelOfEachModeHasNoNext() throws Exception {
		// Arcade ends at level 30 and classics at 45, so neither offers a next level there.
		start(R.id.tv_game_arcade, "Arcade", 30);
		win(0);
		assertEquals(View.GONE, dialog().findViewById(R.id.btn_nextlevel).getVisibility());
		start(R.id.tv_game_classics, "classics", 45);
		win(0);
		assertEquals(View.GONE, dialog().findViewById(R.id.btn_nextlevel).getVisibility());
		start(R.id.tv_game_classics, "classics", 44);
		win(0);
		// Winning 44 opens 45 but keeps the 3 stars just earned on 45.
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.btn_nextlevel).getVisibility());
		assertEquals(Integer.valueOf(3), App.getInstance().classicStarsMap.get(45));
	}

	@Test
	public void aClearedInfinityBoardGoesOnWithMoreTools() throws Exception {
		start(R.id.tv_game_infinity, "infinity", 1);
		arrange(3, 3, 5, 6, 3, 5);
		tap(3, 3);
		tap(6, 3);
		Host.frame(game);
		// Until the emptied board's redraw, Tips and Shuffle have no pair to act on.
		click(R.id.iv_tips);
		click(R.id.iv_shuffle);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		// A cleared infinity board shows no dialog: it moves to level 2 with a new full board and
		// two of each tool.
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		assertEquals("Level 2", text(R.id.tv_game_level));
		assertEquals("x2", text(R.id.tv_tips));
		assertEquals("x2", text(R.id.tv_shuffle));
		assertEquals(36, tiles());
	}

	@Test
	public void timeOutLosesTheLevel() throws Exception {
		start(R.id.tv_game_arcade, "Arcade", 1);
		// 27 seconds pass the 26.5-second limit of Arcade level 1.
		ShadowLooper.idleMainLooper(27, TimeUnit.SECONDS);
		Dialog lose = dialog();
		assertTrue(lose.isShowing());
		// The losing dialog offers retry but no next level.
		assertTrue(lose.findViewById(R.id.btn_retry) != null && lose.findViewById(R.id.btn_nextlevel) == null);
		clickIn(lose, R.id.btn_retry);
		assertFalse(lose.isShowing());
		assertEquals(8, tiles());
		ShadowLooper.idleMainLooper(27, TimeUnit.SECONDS);
		// The same dialog object comes back on the second time-out.
		assertTrue(lose.isShowing());
		clickIn(lose, R.id.btn_menu);
		assertTrue(game.isFinishing());
	}

	@Test
	public void infinityTimeOutRanksTheScoreAmongTheBestFour() throws Exception {
		start(R.id.tv_game_infinity, "infinity", 1);
		DBManager db = new DBManager(game);
		// Score rows 1 to 4 are set to a known best four.
		int[] best = { 50, 30, 20, 10 };
		for (int id = 1; id <= 4; id++) {
			db.upDate(id, best[id - 1]);
		}
		GameController.score = 35;
		// 61 seconds pass infinity's 60-second limit; the static score of 35 ranks second and
		// pushes 10 out.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		Dialog scores = dialog();
		assertTrue(scores.isShowing());
		String shown = "";
		for (int id : new int[] { R.id.tv_score_first, R.id.tv_score_second, R.id.tv_score_third, R.id.tv_score_other }) {
			shown += ((TextView) scores.findViewById(id)).getText() + " ";
		}
		assertEquals("1. 50 2. 35 3. 30 4. 20 ", shown);
		db.queryScore();
		// The table now holds the new ranking, row id by row id.
		assertEquals("[1_50, 2_35, 3_30, 4_20]", GameParams.getInstance().scoreMap.values().toString());
		clickIn(scores, R.id.btn_retry);
		assertEquals("Level 1", text(R.id.tv_game_level));
		assertEquals("0", text(R.id.tv_game_score));
		click(R.id.iv_game_pause);
		clickIn(dialog(), R.id.btn_menu);
		// Leaving from the pause dialog writes the saved game file.
		assertTrue(new File(App.getInstance().cachePath, App.getInstance().cacheName).exists());
	}

	@Test
	public void pauseStopsTheClockUntilContinue() throws Exception {
		start(R.id.tv_game_arcade, "Arcade", 1);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		click(R.id.iv_game_pause);
		Dialog pause = dialog();
		assertTrue(pause.isShowing());
		// Leaving the app and coming back leaves the clock stopped behind the dialog.
		Host.lifecycle(game).pause().stop().restart().start().resume();
		// With the pause dialog up, the app going to the background and back leaves the clock
		// stopped: no losing dialog in a minute.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		clickIn(pause, R.id.btn_continue);
		assertFalse(pause.isShowing());
		// 5 seconds before the pause plus 20 after is 25, under the 26.5 limit; two more reach 27
		// and the losing dialog appears.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNotSame(pause, dialog());

		start(R.id.tv_game_arcade, "Arcade", 1);
		// Back is handled by the game and opens the pause dialog, whose retry restarts the level.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(dialog().isShowing());
		clickIn(dialog(), R.id.btn_retry);
		assertFalse(dialog().isShowing());
		assertEquals(8, tiles());
	}

	@Test
	public void menuFromAPausedInfinityGameSavesItForContinue() throws Exception {
		start(R.id.tv_game_infinity, "infinity", 1);
		click(R.id.iv_tips);
		Host.frame(game);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		// Snapshot after one tip has been used and drawn, to compare with the restored game.
		int[][] saved = copy(map());
		click(R.id.iv_game_pause);
		clickIn(dialog(), R.id.btn_menu);
		assertTrue(game.isFinishing());
		assertTrue(new File(App.getInstance().cachePath, App.getInstance().cacheName).exists());

		Activity menu = Host.launch();
		menu.findViewById(R.id.tv_game_infinity).performClick();
		// The menu's continue entry starts the game from the saved file, with its map, level,
		// score and tools.
		menu.findViewById(R.id.tv_infinity_continue).performClick();
		game = Host.follow(menu);
		assertArrayEquals(saved, map());
		assertEquals("Level 1", text(R.id.tv_game_level));
		assertEquals("10", text(R.id.tv_game_score));
		assertEquals("x0", text(R.id.tv_tips));
		assertEquals("x1", text(R.id.tv_shuffle));
		Host.frame(game);
		// The eleventh link of a chain adds a tip; a second pair keeps the board from clearing.
		for (int i = 0; i < 11; i++) {
			// Each round lays out both pairs again, since linking removes one, and links only icon
			// 1.
			arrange(2, 2, 1, 3, 2, 1, 5, 5, 2, 6, 6, 2);
			link(2, 2, 3, 2);
		}
		assertEquals("x1", text(R.id.tv_tips));
	}

	@Test
	public void musicAndSoundTogglesWorkInTheGame() throws Exception {
		start(R.id.tv_game_arcade, "Arcade", 1);
		// Effects played so far, to show that a shuffle with sound off adds none.
		int played = Host.effectsPlayed();
		click(R.id.iv_bgmusic_off);
		// In the game, App.playBgMusic true goes with the music stopped and the no-music icon; a
		// second click starts it again.
		assertTrue(App.playBgMusic);
		assertFalse(SoundPlay.getInstance().isPlay());
		assertEquals(R.drawable.bg_no_music_selector,
				Host.background(game.findViewById(R.id.iv_bgmusic_off)));
		click(R.id.iv_bgmusic_off);
		assertTrue(SoundPlay.getInstance().isPlay());

		click(R.id.iv_sound_off);
		// App.playSound true likewise shows the no-sound icon, and the shuffle then plays no
		// effect.
		assertTrue(App.playSound);
		assertEquals(R.drawable.no_sound_selector,
				Host.background(game.findViewById(R.id.iv_sound_off)));
		click(R.id.iv_shuffle);
		assertEquals(played, Host.effectsPlayed());
		click(R.id.iv_sound_off);
		assertFalse(App.playSound);
	}
}
