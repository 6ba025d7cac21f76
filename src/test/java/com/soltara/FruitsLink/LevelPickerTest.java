/*
 * Checks the level picker reached from the menu: how many pages each mode gets, what the first
 * page's cells show for open and locked levels, and that tapping an open level starts GameActivity
 * while a locked one does nothing. Each test waits on Host.fill before reading the pages, since
 * the picker builds them from a timer.
 */
package com.soltara.FruitsLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.soltara.FruitsLink.util.GameParams;
import com.soltara.FruitsLink.view.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelPickerTest {

	private Activity picker;

	/** Taps a mode on the menu and starts the picker it asks for, once its pages are in. */
	private void open(int mode) throws Exception {
		Activity menu = Host.launch();
		menu.findViewById(mode).performClick();
		picker = Host.follow(menu);
		Host.fill(picker);
	}

	private int pages() {
		return ((ViewPager) picker.findViewById(R.id.vp_chose_level)).getAdapter().getCount();
	}

	/** The grid cell of a level on the first page. */
	private View level(int level) {
		return firstPage().getChildAt(level - 1);
	}

	private GridView firstPage() {
		// The pager may hold several page grids in any order; the first page is the one whose
		// first item is level 1.
		ViewGroup pager = (ViewGroup) picker.findViewById(R.id.vp_chose_level);
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.gv_level);
			if (Integer.valueOf(1).equals(grid.getAdapter().getItem(0))) {
				return grid;
			}
		}
		throw new AssertionError("no first page");
	}

	/**
	 * A cell counts as open when its rating icon is visible.
	 */
	private boolean open(View cell) {
		return cell.findViewById(R.id.iv_ratingBar).getVisibility() == View.VISIBLE;
	}

	private void tap(int level) {
		// Clicks the level's cell with its position and id both level - 1.
		firstPage().performItemClick(level(level), level - 1, level - 1);
	}

	@Test
	public void arcadeOpensLevelOneAndStartsItsGame() throws Exception {
		open(R.id.tv_game_arcade);
		// Arcade's 30 levels make two pages of 15.
		assertEquals(2, pages());
		assertEquals(15, firstPage().getAdapter().getCount());
		assertEquals("1", ((TextView) level(1).findViewById(R.id.tv_count)).getText().toString());

		// Level 2 has no stars yet, so a tap on it starts nothing and the picker stays.
		tap(2);
		assertNull(shadowOf(picker).getNextStartedActivity());
		assertFalse(picker.isFinishing());

		// Tapping level 1 sets GameView.level, starts GameActivity with the mode extra and
		// finishes the picker.
		tap(1);
		Intent game = shadowOf(picker).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("Arcade", game.getStringExtra(GameParams.GAME_MODLE));
		assertEquals(1, GameView.level);
		assertTrue(picker.isFinishing());
	}

	@Test
	public void classicsHasThreePagesAndBackFinishes() throws Exception {
		open(R.id.tv_game_classics);
		// Classics' 45 levels make three pages of 15.
		assertEquals(3, pages());
		picker.findViewById(R.id.btn_back).performClick();
		assertTrue(picker.isFinishing());
		// Destroying the picker removes it from the app's activity list.
		Host.lifecycle(picker).destroy();
		assertFalse(App.getInstance().activityList.contains(picker));
	}

	@Test
	public void levelsWithStarsAreOpenAndShowThemOthersAreLocked() throws Exception {
		// Stars are set before opening: levels 2 to 4 are open with their own star drawables,
		// level 1 is open with none, and level 5, with no entry, shows the lock.
		App.getInstance().arcadeStarsMap.put(2, 3);
		App.getInstance().arcadeStarsMap.put(3, 1);
		App.getInstance().arcadeStarsMap.put(4, 2);
		open(R.id.tv_game_arcade);

		assertTrue(open(level(1)));
		assertEquals(R.drawable.star_0, Host.background(level(1).findViewById(R.id.iv_ratingBar)));
		assertEquals(R.drawable.chose_level_selector, Host.background(level(1).findViewById(R.id.tv_count)));
		assertEquals(R.drawable.star_3, Host.background(level(2).findViewById(R.id.iv_ratingBar)));
		assertEquals(R.drawable.star_1, Host.background(level(3).findViewById(R.id.iv_ratingBar)));
		assertEquals(R.drawable.star_2, Host.background(level(4).findViewById(R.id.iv_ratingBar)));
		assertFalse(open(level(5)));
		assertEquals(R.drawable.bt_chlevel_lock, Host.background(level(5).findViewById(R.id.tv_count)));
	}
}
