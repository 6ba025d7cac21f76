/*
 * Builds the integer grid for a board of paired icons, where 0 marks an empty cell and 1 to
 * App.getInstance().iconsCount marks an icon. The outer ring of the grid is never filled, and
 * interior rows are scanned left to right two cells at a time, with each pair given the same icon
 * number. The icon counter rises by one after each filled pair and wraps back to 1, so every icon
 * value is used an even number of times. The "Arcade" model picks a per-level pattern of filled
 * and blank pairs, split across two helpers at level 15, while other models fill the whole
 * interior.
 */
package com.soltara.FruitsLink.tools;

import com.soltara.FruitsLink.App;

/**
 * Holds no state: each call allocates a new array, and only iconsCount is read from outside, on
 * every wrap check. If iconsCount is 0, the wrap test never fires and icon numbers keep climbing.
 */
public class GenerateMap {

	/**
	 * Compares the model with equals on the string itself, so a null model throws
	 * NullPointerException before any grid is built. Any model other than "Arcade" ignores level
	 * and gets a fully packed board.
	 */
	public int[][] getMap(String model, int countX, int countY, int level) {
		if (model.equals("Arcade")) {
			return doGenerate(countX, countY, level);
		} else {
			return doGenerate(countX, countY);
		}
	}

	/**
	 * Builds the board from countX and countY alone and returns the fully packed layout.
	 */
	public int[][] getMap(int model, int countX, int countY, int level,
			int[][] maps) {
		return doGenerate(countX, countY);
	}

	/**
	 * Example with countX 10 and countY 12: rows 1 to 8 and columns 1 to 10 are filled, five pairs
	 * per row, 40 pairs in all. Row 0, row 9, column 0 and column 11 stay 0 from Java's default
	 * array initialisation.
	 */
	private int[][] doGenerate(int countX, int countY) {
		int icon = 1;
		int[][] map = new int[countX][countY];
		// With an even interior width (countY minus 2), the last pair ends at column countY-2 and
		// the border column stays empty. With an odd width, the last pair lands in column
		// countY-1.
		int iFor = countX - 1;
		int jFor = countY - 1;
		for (int i = 1; i < iFor; i++) {
			// 每次填充相邻的两格，成对放置同一图标
			for (int j = 1; j < jFor; j++, j++) {
				map[i][j] = icon;
				map[i][j + 1] = icon;
				icon++;
				// With iconsCount 3, pairs get 1, 2, 3, 1, 2 and so on, because the counter is
				// reset as soon as it reaches iconsCount plus 1.
				if (icon == App.getInstance().iconsCount + 1) {
					icon = 1;
				}
			}
		}
		return map;
	}

	/**
	 * The unused icon, map and bounds are set up here and handed to a helper, which fills map in
	 * place and returns the same array.
	 */
	private int[][] doGenerate(int countX, int countY, int level) {
		int icon = 1;
		int[][] map = new int[countX][countY];
		int iFor = countX - 1;
		int jFor = countY - 1;
		// Levels 0 and below also take this branch.
		if (level <= 15) {// 地图的前15个关卡
			return pre15Level(countX, level, icon, map, iFor, jFor);
		} else {
			return next15Level(countX, level, icon, map, iFor, jFor);
		}

	}

	/**
	 * Every case runs the same pair scan and differs only in its test for which pairs get an icon.
	 * The counter advances only on filled pairs, so icon numbering stays unbroken across blank
	 * cells. j only ever takes odd values 1, 3, 5, so a test on an even j can never match.
	 */
	private int[][] next15Level(int countX, int level, int icon, int[][] map,
			int iFor, int jFor) {
		switch (level) {
		case 16:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					// Level 16 fills the whole first pair column, plus the single pairs named
					// here, and blanks the rest.
					if (j == 1 || ((i == 1 || i == 8) && j == 3)
							|| (i == 3 && j == 5) || (i == 6 && j == 5)
							|| (i == 7 && j == 9)) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 17:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					// Level 17 inverts the usual test: matching cells are blanked and every other
					// pair is filled.
					if (j == 3 || i == 7 || j == 7 || i == 3 || j == 3
							|| i == 9 || j == 10) {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					} else {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 18:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					// Level 18 blanks rows 1 and 8 completely, and in rows 3 and 6 keeps only the
					// pair starting at column 3.
					if (i == 1 || i == 8 || (i == 3 && j != 3)
							|| (i == 6 && j != 3)) {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					} else {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 19:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					if ((i == 2 && j == 3) || i == 3 || j == 3 || j == 9) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 20:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					if ((i == 8 && j == 7) || (i == 7 && j == 9)
							|| (i == 4 && j == 7) || i == 5 || j == 5
							|| (i == 3 && j == 3)) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 21:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					if (i == 1 || j == 1 || (i == 3 && j == 3) || j == 7
							|| (i == 5 && j == 5)) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 22:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					if ((j != 1 && (i == 3 || i == 4)) || j == 3
							|| (j != 5 && (i == 6 || i == 7))) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 23:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					// The column 13 pairs count only when the board is wide enough for j to reach
					// 13.
					if (j == 5 || ((j == 13) && (i == 10 || i == 12)) || j == 3) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 24:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					// Level 24 blanks only the five listed pairs and fills everything else.
					if ((j == 3 && (i == 8 || i == 3 || i == 1))
							|| (j == 7 && (i == 4 || i == 5))) {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					} else {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 25:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					// Each clause picks one pair column and lists the rows in which that pair is
					// filled.
					if ((j == 5 && (i == 8 || i == 1 || i == 7 || i == 2))
							|| (j == 3 && (i == 4 || i == 5 || i == 6))
							|| (j == 1 && (i == 2 || i == 3 || i == 6 || i == 7))) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 26:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					if (i == 1 || (j == 3) || (j == 7)) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 27:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					if (i == 1 || i == 4 || i == 8 || i == 2 || i == 6
							|| i == 8) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 28:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					if (j == 1 || j == 5 || j == 9 || j == 11) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 29:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					// Because j == 1 and j == 7 already fill whole columns, the single cells named
					// here add pairs only in other columns.
					if ((i == 1 && j == 9) || (i == 3 && j == 3)
							|| (i == 4 && j == 5) || (i == 10 && j == 1)
							|| (i == 13 && j == 3) || j == 1 || j == 7) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		// Used for level 30 and above, and for any level past 15 without its own case.
		default:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					if (i == 1 || j == 1 || i == 3 || j == 7 || i == 6
							|| i == 8) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		}
		return map;
	}

	/**
	 * Cases 1 to 14 each choose filled pairs by row and column; levels 15 and below zero fall to
	 * the default. Filled cells take the running icon number, and blank ones are written 0.
	 */
	private int[][] pre15Level(int countX, int level, int icon, int[][] map,
			int iFor, int jFor) {
		switch (level) {
		case 1:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					// Picks the two middle rows, skipping the first pair and the pair starting at
					// jFor-2. Example with countX 10 and countY 12: iFor is 9, so rows 4 and 5 are
					// used, and jFor-2 is 9, so pairs at columns 3, 5 and 7 are filled.
					if ((i == iFor / 2 || i == iFor / 2 + 1)
							&& (!(j == jFor - 2) && !(j == 1))) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 2:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					if (j == 3) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 3:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					if (i == iFor / 2 || i == iFor / 2 + 1 || j == 3) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 4:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					if (i == iFor / 2 || i == iFor / 2 + 1 || j == 3) {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					} else {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 5:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					// Draws a frame of pairs: the first and last interior rows (1 and iFor-1), and
					// the first and last pair columns (1 and jFor-2).
					if (i == 1 || j == 1 || i == iFor - 1 || j == jFor - 2) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 6:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					if ((j == 1 && (i == 3 || i == 4)) || (j == 3 || j == 7)) {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					} else {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 7:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					if ((i == 4 || i == 5 || i == 6) || (j == 3 || j == 5)) {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					} else {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 8:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					if (i == 1 || j == 7 || (j == 5 && i == 2) || i == 3
							|| j == 3) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 9:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					// && binds tighter than ||, so this reads as row 1 minus its first pair, or
					// column 5, or two pairs in row 3.
					if (i == 1 && j != 1 || j == 5
							|| (i == 3 && (j == 3 || j == 7))) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 10:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					// Fills every interior row except the first and the last, iFor-1.
					if (!(i == 1) && !(i == iFor - 1)) {
						map[i][j + 1] = icon;
						map[i][j] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 11:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					// A pair is filled when it starts at column 3 or 7, or when it is in rows 2,
					// 3, 6 or 7 and not in the first pair column.
					if (j != 3 && j != 7
							&& ((i != 2 && i != 3 && i != 6 && i != 7) || j == 1)) {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					} else {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 12:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					if ((j == 1 && (i == 3 || i == 4)) || j == 3
							|| (j == 5 && (i == 6 || i == 7))) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 13:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					// Rows 1 and 6 are filled fully, and rows 2 and 5 are filled except for their
					// first pair.
					if ((i == 1 || i == 6) || ((i == 2 || i == 5) && j != 1)) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		case 14:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					if ((i == 1 || i == 3 || i == 5 || i == 7 || i == 9)
							|| ((i == 2 || i == 4 || i == 6) && j == 5)) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		// Reached for level 15, levels 0 and below, and any other level without a case. It fills
		// the odd rows 1 to 9.
		default:
			for (int i = 1; i < iFor; i++) {
				for (int j = 1; j < jFor; j++, j++) {
					if (i == 1 || i == 3 || i == 5 || i == 7 || i == 9) {
						map[i][j] = icon;
						map[i][j + 1] = icon;
						icon++;
					} else {
						map[i][j] = 0;
						map[i][j + 1] = 0;
					}
					if (icon == App.getInstance().iconsCount + 1) {
						icon = 1;
					}
				}
			}
			break;
		}
		return map;
	}

}
