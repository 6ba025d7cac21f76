/*
 * Checks the game's rules on their classes rather than through the screen: GameController's
 * private link and die are called by reflection on an 8 by 8 array the test owns, GameView.TidyMap
 * runs on hand-built boards, GenerateMap builds boards per mode and level, and GameParams gives
 * time limits, board sizes and tool counts. Several of these read the static GameView.level, so
 * each case sets it before the call, and Host.prepare resets it with the other shared statics
 * before each test.
 */
package com.soltara.FruitsLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.soltara.FruitsLink.tools.GameController;
import com.soltara.FruitsLink.tools.GenerateMap;
import com.soltara.FruitsLink.util.GameParams;
import com.soltara.FruitsLink.view.GameView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** The rules the game rests on: linking, dead boards, tidying, boards, time and tools. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	/**
	 * Built once per test instance; prepare hands it the array below.
	 */
	private final GameController controller = new GameController();
	private final int[][] map = new int[8][8];

	@Before
	public void prepare() {
		Host.prepare();
		// The same array object is injected, so every later write through put is seen by link and
		// die without injecting again.
		ReflectionHelpers.setField(controller, "map", map);
		ReflectionHelpers.setField(controller, "countX", 8);
		ReflectionHelpers.setField(controller, "countY", 8);
	}

	/**
	 * Cells come as x, y pairs after the icon; icon 0 empties a cell, as in put(0, 5, 2).
	 */
	private void put(int icon, int... cells) {
		for (int i = 0; i < cells.length; i += 2) {
			map[cells[i]][cells[i + 1]] = icon;
		}
	}

	/** The number of corners on the path found, or -1 when the tiles don't link. */
	private int turns(int x1, int y1, int x2, int y2) {
		// path holds both end tiles and each corner, so a straight link leaves two points and
		// gives 0.
		boolean linked = ReflectionHelpers.callInstanceMethod(controller, "link",
				ClassParameter.from(Point.class, new Point(x1, y1)),
				ClassParameter.from(Point.class, new Point(x2, y2)));
		List<Point> path = ReflectionHelpers.getField(controller, "path");
		return linked ? path.size() - 2 : -1;
	}

	private boolean dead() {
		return ReflectionHelpers.callInstanceMethod(controller, "die");
	}

	@Test
	public void tilesLinkThroughEmptyCellsWithAtMostTwoTurns() {
		// Icons 1 at (2,2) and (5,2) share row 2 with empty cells between, so the link is
		// straight.
		put(1, 2, 2, 5, 2);
		assertEquals(0, turns(2, 2, 5, 2));
		put(0, 5, 2);
		// (5,5) pairs with (2,2) through the empty corner (5,2) or (2,5): one turn.
		put(1, 5, 5);
		assertEquals(1, turns(2, 2, 5, 5));
		// With both corners taken, the path goes round them.
		put(2, 2, 5, 5, 2);
		assertEquals(2, turns(2, 2, 5, 5));
		// (2,5) now holds icon 2, which differs from icon 1, so there is no link; a tile with
		// itself does not link either.
		assertEquals(-1, turns(2, 2, 2, 5));
		assertEquals(-1, turns(2, 2, 2, 2));
		// A tile walled in on all four sides links with nothing beyond its walls.
		put(3, 4, 4, 1, 6);
		put(4, 3, 4, 5, 4, 4, 3, 4, 5);
		assertEquals(-1, turns(4, 4, 1, 6));
	}

	@Test
	public void crossedPairsInACornerAreADeadBoard() {
		// Icon 1 sits at (1,1) and (2,2), icon 2 at (2,1) and (1,2), so each pair's two corner
		// cells hold the other pair.
		put(1, 1, 1, 2, 2);
		put(2, 2, 1, 1, 2);
		assertTrue(dead());
		// A pair in row 5 with (5,5) empty between gives the board a move again.
		put(3, 4, 5, 6, 5);
		assertFalse(dead());
	}

	@Test
	public void eachLevelTidiesTheBoardItsOwnWay() {
		// Each entry is a level and the cells left empty after removing (2,2) and (5,4), as x, y
		// in the scan order below. Level 1: row 2 shifts x 3 to 6 one left, emptying (6,2); row 4
		// moves (6,4) into (5,4), emptying (6,4).
		int[][][] gaps = {
				{ { 1 }, { 6, 2, 6, 4 } }, // all left
				{ { 2 }, { 2, 2, 5, 4 } }, // untouched
				{ { 3 }, { 3, 2, 4, 4 } }, // left and right halves leave the middle
				{ { 5 }, { 2, 1, 5, 6 } }, // upper and lower halves fold to the middle
				{ { 6 }, { 5, 6, 6, 6 } }, // all up, then left
				{ { 8 }, { 1, 2, 6, 4 } }, // left and right halves fold to the middle
				{ { 9 }, { 2, 6, 5, 6 } }, // all up
				{ { 11 }, { 6, 2, 6, 4 } }, // levels repeat every ten
		};
		for (int[][] level : gaps) {
			int[][] board = new int[8][8];
			int sum = 0;
			// Inner cells hold x*10+y, so each tile has its own value; sum starts at their total
			// minus 22 and 54 and must reach zero after tidying, showing tiles were only moved.
			for (int x = 1; x < 7; x++) {
				for (int y = 1; y < 7; y++) {
					board[x][y] = x * 10 + y;
					sum += board[x][y];
				}
			}
			board[2][2] = board[5][4] = 0;
			sum -= 22 + 54;
			// A fresh view per level; TidyMap changes the array passed to setMap, which is why the
			// test reads board afterwards.
			GameView view = new GameView(App.getInstance());
			view.setMap(board);
			GameView.level = level[0][0];
			view.TidyMap(new Point(2, 2), new Point(5, 4));
			List<Integer> empty = new ArrayList<Integer>();
			for (int x = 1; x < 7; x++) {
				for (int y = 1; y < 7; y++) {
					if (board[x][y] == 0) {
						empty.add(x);
						empty.add(y);
					}
					sum -= board[x][y];
				}
			}
			assertEquals("level " + level[0][0], toList(level[1]), empty);
			assertEquals(0, sum);
		}
	}

	private static List<Integer> toList(int[] cells) {
		List<Integer> list = new ArrayList<Integer>();
		for (int cell : cells) {
			list.add(cell);
		}
		return list;
	}

	/** Tiles on the board, after checking the border is empty and every icon comes in pairs. */
	private static int tiles(int[][] board) {
		// Sized iconsCount + 1 so each icon value indexes its own counter; index 0 counts empty
		// cells and is left out of the total.
		int[] counts = new int[App.getInstance().iconsCount + 1];
		for (int x = 0; x < board.length; x++) {
			for (int y = 0; y < board[x].length; y++) {
				boolean border = x == 0 || y == 0 || x == board.length - 1 || y == board[x].length - 1;
				assertFalse(border && board[x][y] != 0);
				counts[board[x][y]]++;
			}
		}
		int tiles = 0;
		for (int icon = 1; icon < counts.length; icon++) {
			assertEquals(0, counts[icon] % 2);
			tiles += counts[icon];
		}
		return tiles;
	}

	@Test
	public void boardsFollowTheModeAndTheArcadeLevel() {
		GenerateMap generate = new GenerateMap();
		// Classics and infinity fill the whole 6 by 6 inside of an 8 by 8 board: 36 tiles,
		// whatever the level.
		assertEquals(36, tiles(generate.getMap("classics", 8, 8, 3)));
		assertEquals(36, tiles(generate.getMap("infinity", 8, 8, 40)));
		int[][] first = generate.getMap("Arcade", 10, 10, 1);
		// Arcade level 1 on a 10 by 10 board has 8 tiles, the block of columns 4 and 5, rows 3 to
		// 6.
		assertEquals(8, tiles(first));
		for (int y = 3; y <= 6; y++) {
			assertTrue(first[4][y] != 0 && first[5][y] != 0);
		}
		int[][] third = generate.getMap("Arcade", 10, 10, 3);
		int[][] fourth = generate.getMap("Arcade", 10, 10, 4);
		// Levels 3 and 4 split the 8 by 8 inside between them: each inner cell is filled in
		// exactly one, 64 in all.
		assertEquals(64, tiles(third) + tiles(fourth));
		for (int x = 1; x < 9; x++) {
			for (int y = 1; y < 9; y++) {
				assertTrue((third[x][y] == 0) != (fourth[x][y] == 0));
			}
		}
		// Every one of the 30 Arcade levels has a layout with tiles.
		for (int level = 1; level <= 30; level++) {
			assertTrue("level " + level, tiles(generate.getMap("Arcade", 10, 10, level)) > 0);
		}
	}

	@Test
	public void timeLimitGrowsWithTheArcadeLevelUpToAMinute() {
		GameParams params = GameParams.getInstance();
		// Pairs of Arcade level and limit in milliseconds; they fit 25000 plus 1500 per level,
		// held at 60000: level 23 gives 25000 + 34500 = 59500, while level 24 would give 61000.
		int[][] limits = { { 1, 26500 }, { 10, 40000 }, { 23, 59500 }, { 24, 60000 }, { 30, 60000 } };
		for (int[] limit : limits) {
			GameView.level = limit[0];
			params.setTime(GameParams.GAME_ARCADE);
			assertEquals(limit[1], params.getProgressMax());
		}
		// Classics and infinity get a full minute here.
		GameView.level = 1;
		params.setTime(GameParams.GAME_CLASSICS);
		assertEquals(60000, params.getProgressMax());
		params.setTime(GameParams.GAME_INFINITY);
		assertEquals(60000, params.getProgressMax());
	}

	@Test
	public void boardGrowsFromLevelNineAndStopsAtTen() {
		GameParams params = GameParams.getInstance();
		int screenW = App.getInstance().screenW;
		// Each step is a level, the size before and the size expected after toNextLevel; of these,
		// only level 9 turns an 8 board into 10, a 10 board stays 10, and level 46 keeps 8. Icons
		// are the screen width over the column count, and square.
		int[][] steps = { { 1, 8, 8 }, { 8, 8, 8 }, { 9, 8, 10 }, { 9, 10, 10 }, { 46, 8, 8 } };
		for (int[] step : steps) {
			GameView.level = step[0];
			params.setCountX(step[1]);
			params.setCountY(step[1]);
			params.toNextLevel();
			assertEquals(step[2], params.getCountX());
			assertEquals(step[2], params.getCountY());
			assertEquals(screenW / (step[2] == 10 ? 10 : 8), params.getIconSizeW());
			assertEquals(params.getIconSizeW(), params.getIconSizeH());
		}
	}

	@Test
	public void toolsGrowWithTheArcadeLevel() {
		GameParams params = GameParams.getInstance();
		// Arcade tips by level: none at 10, one from 11 to 20, two at 21; shuffle stays at one.
		int[][] tips = { { 10, 0 }, { 11, 1 }, { 20, 1 }, { 21, 2 } };
		for (int[] level : tips) {
			GameView.level = level[0];
			params.resetTools(GameParams.GAME_ARCADE);
			assertEquals(level[1], params.getTips());
			assertEquals(1, params.getShuffle());
		}
		// Classics gets one of each, and resetTools also records the mode in the static gameModel.
		params.resetTools(GameParams.GAME_CLASSICS);
		assertEquals(1, params.getTips());
		assertEquals(1, params.getShuffle());
		assertEquals(GameParams.GAME_CLASSICS, GameParams.gameModel);
	}
}
