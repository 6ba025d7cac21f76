/*
 * Drives one round of a tile-linking game on an int grid, where 0 marks an empty cell and two
 * equal values can be joined when link() finds a route through empty cells with at most two turns.
 * startGame() or readSaveGame() builds the map, binds the on-screen counters and a new GameView,
 * and starts the CountTime clock. Taps arrive through itemClickListener, which calls link(), keeps
 * the route in path, updates combo and score, and asks RefreshHandler to redraw after a delay;
 * that redraw checks win() and, through die(), reshuffles a board with no connectable pair. A
 * java.util.Timer running GameTimerTask drains the combo bar, and pause(), resume(),
 * tempSaveGame() and readSaveGame() carry time, tools, score and icons across interruptions via
 * the GameParams singleton.
 */
package com.soltara.FruitsLink.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltara.FruitsLink.App;
import com.soltara.FruitsLink.GameActivity;
import com.soltara.FruitsLink.R;
import com.soltara.FruitsLink.util.GameParams;
import com.soltara.FruitsLink.util.SerializabelUtil;
import com.soltara.FruitsLink.view.GameView;
import com.soltara.FruitsLink.view.ProgressBars;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameController {
	/**
	 * Indexed map[x][y] with x below countX and y below countY; 0 means empty, and shuffle() and
	 * die() only look at the interior, skipping index 0 and count-1 on each axis.
	 */
	private int[][] map; // 游戏地图
	private GameView gameView; // 游戏区域
	private GameActivity app;
	private int countX, countY; // 行数和列数
	private int iconSize,iconSizeH; // 图标尺寸
	private ProgressBars pbCombo;// 青春值显示
	private TextView tvGameLevel;// 关卡数显示
	private TextView tvGameScore;// 分数显示
	private ProgressBar pbTime;// 时间显示
	/**
	 * Static, so the running score carries over from one startGame() call to the next.
	 */
	public static int score;
	private Timer timer;// 青春值定时器
	/**
	 * Number of links made in the current chain; it is reset to 0 when the combo bar drains below
	 * zero.
	 */
	private int combo;// 青春值
	private int help;// 提示显示
	private int shuffle;// 重排显示 
	private TextView tvTips;// 提示显示视图
	private TextView tvShuffle;// 重排显示视图
	/**
	 * Route of the last successful link() call as 2 to 4 corner points, read by the click listener
	 * and autoErase() to draw the line.
	 */
	private List<Point> path = new ArrayList<Point>();// 连线路径
	private RefreshHandler redrawHandler = new RefreshHandler();
	/**
	 * Tick interval in milliseconds for CountTime, so the time bar moves once per second.
	 */
	private long cutDownTime = 1000;// 时间定时器时间间隔
	/**
	 * Remaining milliseconds, captured only by pause() and consumed by resume() and
	 * tempSaveGame().
	 */
	public long curTime;// 当前剩余时间
	private CountTime countTime;
	/**
	 * Combo bar level: set back to 1000 on every link and lowered by GameTimerTask until it goes
	 * negative.
	 */
	private int pbComboMax = 1000;// 青春值最大值 

	public GameController() {

	}

	/**
	 * 按钮增加提示和重排工具
	 */
	public void addToolsCount() {
		// Unlike addTips() and addShuffle(), this adds one of each with no cap of 2, whatever the
		// game mode.
		help += 1;
		shuffle += 1;
		GameParams.getInstance().setTips(help);
		GameParams.getInstance().setShuffle(shuffle);
		GameParams.getInstance().setCountX(countX);
		GameParams.getInstance().setCountY(countY);
		// generateMap() reads this static level, so it must be raised here before the next
		// startGame() builds its map.
		GameView.level += 1;
		tvTips.setText("x" + help);
		tvShuffle.setText("x" + shuffle);
	}

	/**
	 * 随机增加提示工具
	 */
	private void addTips() {
		// In "infinity" mode tips grow without limit; in every other mode a tip is added only
		// while help is below 2, so the count stops at 2.
		if(GameParams.gameModel.equals("infinity")){
			help += 1;
		}else{
			if (help < 2) {
				help += 1;
			}
		}
		GameParams.getInstance().setTips(help);
		tvTips.setText("x" + help);
	}

	/**
	 * 随机增加重排工具
	 */
	private void addShuffle() {
		if(GameParams.gameModel.equals("infinity")){
			shuffle += 1;
		}else{
			if (shuffle < 2) {
				shuffle += 1;
			}
		}
		GameParams.getInstance().setShuffle(shuffle);
		tvShuffle.setText("x" + shuffle);
	}

	/**
	 * 判断是否胜利
	 * 
	 * @return 是否胜利
	 */
	private boolean win() {
		// Scans the whole grid, border cells included, so any non-zero cell means the round goes
		// on.
		for (int i = 0; i < countX; i++) {
			for (int j = 0; j < countY; j++) {
				if (map[i][j] != 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 开始游戏
	 * 
	 * @param app
	 */
	public void startGame(GameActivity app, int level, int countX, int countY,
			int iconSizeW,int iconSizeH, String gameModel, int tips, int shuffle) {
		//准备声音
		SoundPlay.getInstance().play(GameParams.READY, 0);
		
		// Cancels the clock and combo timer of a previous round before new ones are created, so
		// old callbacks stop updating the views.
		if (countTime != null){
			countTime.cancel();
		}
		
		if(timer != null){
			timer.cancel();
		}
		combo = 0;
		// 构建引用
		tvGameLevel = (TextView) app.findViewById(R.id.tv_game_level);
		tvGameScore = (TextView) app.findViewById(R.id.tv_game_score);
		tvTips = (TextView) app.findViewById(R.id.tv_tips);
		tvShuffle = (TextView) app.findViewById(R.id.tv_shuffle);
		pbTime = (ProgressBar) app.findViewById(R.id.pb_game_time);
		pbCombo = (ProgressBars) app.findViewById(R.id.pb_combo);
		tvGameLevel.setText("Level " + level);
		tvGameScore.setText("" + score);
		this.countX = countX;
		this.countY = countY;
		this.iconSize = iconSizeW;
		this.iconSizeH = iconSizeH;
		// generateMap() uses GameView.level, which this method assigns only further down, so the
		// map is built with the level that was set before this call.
		generateMap(gameModel);
		// 赋值
		this.help = tips;
		this.shuffle = shuffle;
		tvTips.setText("x" + help);
		tvShuffle.setText("x" + shuffle);
		
		// The countdown runs for the full progress maximum from GameParams; the combo timer is not
		// started here but on the first link or in resume().
		countTime = new CountTime(GameParams.getInstance().getProgressMax(),
				cutDownTime);

		this.app = app;
		LinearLayout layout = (LinearLayout) this.app.findViewById(R.id.GameView);
		if (gameView != null)
			layout.removeView(gameView);
		// A fresh GameView replaces the previous one in the layout, so selection and drawing state
		// start empty for each round.
		gameView = new GameView(this.app);
		gameView.setIconHeight(iconSizeH);
		gameView.setIconWidth(iconSizeW);
		gameView.setIcons(App.getInstance().icons);
		gameView.setOnItemClickListener(itemClickListener);
		gameView.setMap(map);
		GameView.level = level;
		layout.addView(gameView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// The time bar shows remaining milliseconds; CountTime.onTick() lowers it toward 0.
		pbTime.setMax((int)GameParams.getInstance().getProgressMax());
		pbTime.setProgress(0);
		countTime.start();
		pbCombo.setCombo(combo);
		pbCombo.setProgress(0);
	}

	/**
	 * 暂停游戏
	 */
	public void pause() {
		if (countTime != null) {
			// Keeps the milliseconds left at the last tick, which can be up to one interval (1000
			// ms) more than the true remaining time.
			curTime = countTime.getCurDownTime();
			countTime.cancel();
		}
		if (timer != null)
			timer.cancel();
	}
	 /**
     * 结束游戏
     */
    public void done() {
        if (countTime != null) {
            countTime.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }
	/**
	 * 恢复游戏
	 */
	public void resume() {
		Log.e("lp", "state-->" + app.getState());
		// Refills the combo bar's maximum, because the old combo timer is dropped here.
		pbCombo.setMax(pbComboMax);
		if (timer != null){
			timer.cancel();
			timer = null;
		}
		// STATE_LOSE is the state onFinish sets when time runs out; timers are not restarted then.
		if(app.getState() != GameParams.STATE_LOSE){
			// The combo timer restarts at once with a 215 ms period; the bar level is whatever
			// pbComboMax held when paused.
			timer = new Timer();
			timer.schedule(new GameTimerTask(), 0, 215);
			// The clock resumes from curTime, so pause() must have run first to capture it.
			countTime = new CountTime(curTime, cutDownTime);
			countTime.start();
		}
		
	}

	/**
	 * 暂时保存游戏
	 */
	public void tempSaveGame() {
		Log.e("lp", "save");
		try {
			// 地图保存
			GameParams gameParams = GameParams.getInstance();
			// The map, level, score, sizes, icons and tool counts go into the GameParams singleton
			// before it is serialised; the saved remaining time is curTime, which only pause()
			// updates.
			gameParams.setGameMap(map);
			// 保存时间
			gameParams.setProgressMax(GameParams.getInstance().getProgressMax());
			// 当前剩余时间
			gameParams.setLeftProgress(curTime);
			// 保存关卡数
			gameParams.setLevel(GameView.level);
			// 保存分数
			gameParams.setGameScore(score);
			// 保存图标尺寸
			gameParams.setIconSizeW(iconSize);
			gameParams.setIconSizeH(iconSizeH);
			// 保存图标数量
			gameParams.setCountX(countX);
			gameParams.setCountY(countY);
			// 保存所用图标
			gameView.setBmpList(gameParams);
			// 保存提示数和重排数
			gameParams.setTips(help);
			gameParams.setShuffle(shuffle);
			// 保存到缓存
			SerializabelUtil.SaveObject(
					App.getInstance().cachePath,
					App.getInstance().cacheName, gameParams);

		} catch (Exception e) {
			// A failed save is only printed, so the caller gets no sign that the cache file was
			// not written.
			e.printStackTrace();
		}
	}

	/**
	 * 继续游戏
	 * 
	 * @param app
	 * @throws Exception
	 */
	public void readSaveGame(GameActivity app) throws Exception {
		// Any read failure, or a cached object that is not a GameParams, is thrown to the caller
		// before any state is changed.
		GameParams gameParams = (GameParams) SerializabelUtil.ReadObject(
				App.getInstance().cachePath,
						App.getInstance().cacheName);
		int level = gameParams.getLevel();
		this.iconSize = gameParams.getIconSizeW();
		this.iconSizeH = gameParams.getIconSizeH();
		// 读取提示数和重排数
		help = gameParams.getTips();
		shuffle = gameParams.getShuffle();
		countX = gameParams.getCountX();
		countY = gameParams.getCountY();
		score = gameParams.getGameScore();
		// 读取地图
		this.map = gameParams.getGameMap();
		// 读取图标
		List<byte[]> bmpList = gameParams.getBmpList();
		// The shared icon list is emptied and refilled from the saved PNG or other encoded bytes,
		// in saved order, so map values keep pointing at the same images.
		App.getInstance().icons.clear();
		for (int i = 0; i < bmpList.size(); i++) {
			byte[] bytes = bmpList.get(i);
			Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			App.getInstance().icons.add(bmp);
		}
		if (countTime != null){
			countTime.cancel();
		}
		if(timer != null){
			timer.cancel();
		}
		combo = 0;
		// 构建引用
		tvGameLevel = (TextView) app.findViewById(R.id.tv_game_level);
		tvGameScore = (TextView) app.findViewById(R.id.tv_game_score);
		tvTips = (TextView) app.findViewById(R.id.tv_tips);
		tvShuffle = (TextView) app.findViewById(R.id.tv_shuffle);
		pbTime = (ProgressBar) app.findViewById(R.id.pb_game_time);
		pbCombo = (ProgressBars) app.findViewById(R.id.pb_combo);
		tvGameLevel.setText("Level " + level);
		tvGameScore.setText("" + score);
		//构建道具数量
		tvTips.setText("x" + help);
		tvShuffle.setText("x" + shuffle);
		// The clock restarts from the saved remaining time rather than the full maximum.
		countTime = new CountTime(gameParams.getLeftProgress(), cutDownTime);
		//准备声音
		SoundPlay.getInstance().play(GameParams.READY, 0);
		this.app = app;
		LinearLayout layout = (LinearLayout) this.app
				.findViewById(R.id.GameView);
		if (gameView != null) 
			layout.removeView(gameView);	
		gameView = new GameView(this.app);
		gameView.setIconHeight(iconSizeH);
		gameView.setIconWidth(iconSize);
		gameView.setIcons(App.getInstance().icons);
		gameView.setOnItemClickListener(itemClickListener);
		gameView.setMap(map);
		GameView.level = level;
		layout.addView(gameView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		pbTime.setMax((int)gameParams.getProgressMax());
		pbTime.setProgress((int)gameParams.getLeftProgress());
		countTime.start();
		pbCombo.setCombo(combo);
		pbCombo.setProgress(0);
	}

	/**
	 * 设置分数
	 */
	private void setScore() {
		// Scoring: a first link (combo 1) gives 10; a chained link gives (combo-1)*20, e.g. combo
		// 4 at score 300 gives 60; once score reaches 640, each chained link gives a flat 640.
		if (combo - 1 > 0) {
			if (score < 640) {
				score += (combo - 1) * 20;
			} else {
				score += 640;
			}
		} else {
			score += 10;
		}
		tvGameScore.setText("" + score);
	}

	/**
	 * 生成地图
	 * 
	 */
	private void generateMap(String gameModel) {
		GenerateMap maps = new GenerateMap();
		// Builds a new grid for this mode, size and level.
		map = maps.getMap(gameModel, countX, countY, GameView.level);
		// Both calls shuffle the tiles; each one keeps reshuffling until die() finds a connectable
		// pair.
		shuffle();
		shuffle();
	}

	public void shuffleButton() {

		// An emptied board, before its redraw, has nothing to shuffle.
		if (shuffle == 0 || win()) {
			tvShuffle.setText("x" + shuffle);
			return;
		}
		// 播放音乐
		SoundPlay.getInstance().play(GameParams.SHUFFLE, 0);
		// The shuffle is used up only after the guard, so an empty or finished board keeps its
		// count.
		shuffle -= 1;
		tvShuffle.setText("x" + shuffle);
		GameParams.getInstance().setShuffle(shuffle);
		Random rand = new Random();

		// Collects only the filled interior cells, so empty cells and the border never move and
		// only tile values are permuted.
		List<Point> lPoint = new ArrayList<Point>();
		for (int j = 1; j < countY - 1; j++) {
			for (int i = 1; i < countX - 1; i++) {
				if (map[i][j] != 0) {
					Point p = new Point();
					p.x = i;
					p.y = j;
					lPoint.add(p);
				}
			}
		}

		int nSize = lPoint.size();
		// Each position swaps with a randomly chosen one (possibly itself); the set of values
		// stays the same.
		for (int i = 0; i < nSize; i++) {
			int tmpV = rand.nextInt(nSize);
			Point pCurrent = lPoint.get(i);
			Point pChange = lPoint.get(tmpV);

			int nValue = map[pCurrent.x][pCurrent.y];
			map[pCurrent.x][pCurrent.y] = map[pChange.x][pChange.y];
			map[pChange.x][pChange.y] = nValue;
		}
		// If the new layout has no connectable pair, the free shuffle() repeats until one exists.
		if (die()) {
			shuffle();
		}
		// Redraws after 150 ms, which also runs the win and dead checks.
		redrawHandler.sleep(150);
	}

	/**
	 * Same permutation as shuffleButton() but costs no shuffle; it recurses until die() finds a
	 * pair, so it relies on the tiles allowing some connectable arrangement.
	 */
	private void shuffle() {
		Random rand = new Random();

		List<Point> lPoint = new ArrayList<Point>();
		for (int j = 1; j < countY - 1; j++) {
			for (int i = 1; i < countX - 1; i++) {
				if (map[i][j] != 0) {
					Point p = new Point();
					p.x = i;
					p.y = j;
					lPoint.add(p);
				}
			}
		}

		int nSize = lPoint.size();
		for (int i = 0; i < nSize; i++) {
			int tmpV = rand.nextInt(nSize);
			Point pCurrent = lPoint.get(i);
			Point pChange = lPoint.get(tmpV);

			int nValue = map[pCurrent.x][pCurrent.y];
			map[pCurrent.x][pCurrent.y] = map[pChange.x][pChange.y];
			map[pChange.x][pChange.y] = nValue;
		}
		if (die()) 
			shuffle();
	}

	
	/**
	 * 判断是否死局
	 * 
	 * @return 没有可连接的一对图标时为 true
	 */
	private boolean die() {
		// Visits the filled interior cells row by row (y outer, x inner) and, for each one,
		// searches only cells after it in that order, so each pair is tried once.
		for (int j = 1; j < countY - 1; j++) {
			for (int i = 1; i < countX - 1; i++) {
				if (map[i][j] == 0) {
					continue;
				}
				
				// ix is a row (y) index: on the cell's own row the search starts just right of it;
				// on later rows it covers the whole interior width.
				for (int ix = j; ix < countY - 1; ix++) {
					if (ix == j) {
						for (int xi = i + 1; xi < countX - 1; xi++) {
							if (map[xi][ix] == map[i][j]) {
								// A successful link() leaves that route in path, which autoErase()
								// relies on.
								if (link(new Point(i, j), new Point(xi, ix))) 
									return false;
								
							}
						}
					} else {
						for (int xi = 1; xi < countX - 1; xi++) {
							if (map[xi][ix] == map[i][j]) {
								if (link(new Point(i, j), new Point(xi, ix))) 
									return false;
								
							}
						}
					}
				}
			}
		}
		// No filled interior cell has a connectable match, and an empty board also returns true.
		return true;
	}

	/**
	 * 连接
	 *
	 */
	
	private GameView.OnItemClickListener itemClickListener = new GameView.OnItemClickListener() {
		@Override
		public void onClick(Point position) {
			// The GameView selection list is changed in place here.
			List<Point> lt = gameView.getSelected();
			if (lt.size() == 1) {
				// With one tile selected, the tap is the second pick; link() also rejects tapping
				// the same cell or a different value.
				if (link(lt.get(0), position)) {
					lt.add(position);
					gameView.drawLine(path.toArray(new Point[] {}));
					// The bar shows combo-1, so a first link shows 0.
					combo += 1;
					pbCombo.setCombo(combo - 1);
					// Every link refills the bar to 1000 and restarts the 215 ms decay timer
					// below.
					pbComboMax = 1000;
					pbCombo.setMax(pbComboMax);
					if(timer != null){
						timer.cancel();
						timer = null;
					}
					// Tips are granted when combo is 11, 20 or 30, through addTips() and its cap.
					if (combo - 1 == 10 || combo == 20 || combo == 30) {
						addTips();
					}
					// Shuffles are granted when combo is 13, 23 or 32, through addShuffle() and
					// its cap.
					if (combo - 1 == 12 || combo - 1 == 22 || combo == 32){
						addShuffle();
					}
					// Scored after combo is raised, so this link counts toward its own bonus.
					setScore();
					timer = new Timer();
					timer.schedule(new GameTimerTask(), 0, 215);
					// 播放音乐
					SoundPlay.getInstance().play(GameParams.LINK, 0);
					// The line stays on screen for 150 ms before the board redraws.
					redrawHandler.sleep(150);					
				} else {
					// A failed pair makes the tapped tile the new single selection.
					lt.clear();
					lt.add(position);
					gameView.invalidate();
				}
			} else {
				// With nothing selected the tap becomes the first pick; with more than one it is
				// appended.
				lt.add(position);
				gameView.invalidate();
			}
			
		}
	};
	 
	/**
	 * 判断两点能否连接，并记录连接路径
	 * 
	 * @return 能否连接
	 */
	private boolean link(Point p1, Point p2) {
		// Tries, in order, a straight line, one turn, then two turns, and stops at the first route
		// found, which it stores in path.
		boolean ret = false;
		if (p1.equals(p2)) {
			return ret;
		}
		// 清空路径
		path.clear();
		// path is cleared before this check, so a failed call leaves it empty; the values are not
		// checked for 0.
		if (map[p1.x][p1.y] != map[p2.x][p2.y]) {
			return ret;
		}
		// 1. 直接连接
		if (linkD(p1, p2)) {
			path.add(p1);
			path.add(p2);
			ret = true;
		} else {
			// 1拐点方式
			Point p = new Point(p1.x, p2.y);	
			// One-turn route, e.g. p1 (1,1) and p2 (3,4): corner (1,4) must be empty, (1,1)-(1,4)
			// open vertically and (1,4)-(3,4) open horizontally.
			if ((map[p.x][p.y] == 0) && linkD(p1, p) && linkD(p, p2)) {
				path.add(p1);
				path.add(p);
				path.add(p2);
				ret = true; 
			} else {
				// The other corner, (p2.x,p1.y), e.g. (3,1) in the same example.
				p = new Point(p2.x, p1.y);
				if ((map[p.x][p.y] == 0) && linkD(p1, p) && linkD(p, p2)) {
					path.add(p1);
					path.add(p);
					path.add(p2);
					ret = true;
				} else {
					/** 2拐点方式：分别从p1和p2向外拓展空位，若两边拓展出的点之间可直接连接，则这两点为拐点 */
					expandH(p1, p1E);//expand p1 to horizon
					expandH(p2, p2E);//expand p2 to horizon
					// Two turns: empty cells reached sideways from p1 and from p2 are paired when
					// they share a column, and the vertical stretch between them must be open.
					for (Point pt1 : p1E) {//iterate the p1E
						for (Point pt2 : p2E) {//iterate the p2E
							if (pt1.x == pt2.x) {//the same x
								if (linkD(pt1, pt2)) {
									path.add(p1);
									path.add(pt1);
									path.add(pt2);
									path.add(p2);
									ret = true;
									return ret;
								}
							}
						}
					}
					// Then empty cells reached up or down from each point are paired when they
					// share a row, with an open horizontal stretch between them.
					expandV(p1, p1E); // expand p1 to vertical
					expandV(p2, p2E); // expand p2 to vertical

					for (Point pt1 : p1E) {
						for (Point pt2 : p2E) {
							if (pt1.y == pt2.y) {
								if (linkD(pt1, pt2)) {
									path.add(p1);
									path.add(pt1);
									path.add(pt2);
									path.add(p2);
									ret = true;
									return ret;
								}
							}
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 判断是否水平或垂直可连接
	 *  
	 * @return 两点间是否为空
	 */
	private boolean linkD(Point p1, Point p2) {
		//垂直
		if (p1.x == p2.x) {
			// Same column: only the cells strictly between are checked, e.g. (2,3) and (2,6) test
			// (2,4) and (2,5); neighbours check nothing and pass.
			int y1 = Math.min(p1.y, p2.y);
			int y2 = Math.max(p1.y, p2.y);
			boolean isEmpty = true;
			for (int y = y1 + 1; y < y2; y++) {
				if (map[p1.x][y] != 0) {
					isEmpty = false;
					break;
				}
			}
			if (isEmpty) {
				return true;
			}
		}
		
		//水平
		if (p1.y == p2.y) {
			// Same row: the cells strictly between on that row must all be empty.
			int x1 = Math.min(p1.x, p2.x);
			int x2 = Math.max(p1.x, p2.x);
			boolean isEmpty = true;
			for (int x = x1 + 1; x < x2; x++) {
				if (map[x][p1.y] != 0) {
					isEmpty = false;
					break;
				}
			}
			if (isEmpty)
				return true;
		}
		// Points sharing neither row nor column can never link directly.
		return false;
	}

	/**
	 * Scratch lists reused by every link() call; each expand call clears its list first.
	 */
	List<Point> p1E = new ArrayList<Point>();
	List<Point> p2E = new ArrayList<Point>();

	/**
	 * 水平方向拓展
	 *
	 */
	private void expandH(Point p, List<Point> list) {
		// Walks right then left until the first filled cell; it can reach columns 0 and countX-1,
		// so routes may pass along the outer margin.
		list.clear();
		// collect right
		for (int x = p.x + 1; x < countX; x++) {
			if (map[x][p.y] == 0) {
				list.add(new Point(x, p.y));
			}
			else {break;}
		}
		// collect left
		for (int x = p.x - 1; x >= 0; x--) {
			if (map[x][p.y] == 0) {
				list.add(new Point(x, p.y));
			}
			else {break;}
		}
	}

	/**
	 * 垂直方向拓展
	 */
	private void expandV(Point p, List<Point> list) {
		// Walks down then up until the first filled cell, reaching rows 0 and countY-1 as well.
		list.clear();
		// collect down
		for (int y = p.y + 1; y < countY; y++) {
			if (map[p.x][y] == 0) {
				list.add(new Point(p.x, y));
			}
			else {break;}
		}
		// collect up
		for (int y = p.y - 1; y >= 0; y--) {
			if (map[p.x][y] == 0) {
				list.add(new Point(p.x, y));
			}
			else {break;}
		}
	}

	 /**
     * 自动消除
     */
    public void autoErase() {
        // With no linkable pair (e.g. the last pair just cleared) no tip is spent.
        if (help == 0 || die()) {
            tvTips.setText("x" + help);
            return;
        }
        // From here the pass counts as a link: one tip is spent, and combo, score and the combo
        // timer change as for a tap.
        help -= 1;
        // 播放音乐
        SoundPlay.getInstance().play(GameParams.TIPS, 0);
        combo += 1;
        setScore();
        pbCombo.setCombo(combo - 1);
        pbComboMax = 1000;
        pbCombo.setMax(pbComboMax);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new GameTimerTask(), 0, 215);
        // 更新视图
        tvTips.setText("x" + help);
        // 更新参数
        GameParams.getInstance().setTips(help);
        // 查找一对可连接的图标，路径记录在 path 中
        die();
        // die() was false at the guard and the map has not changed, so this call finds the same
        // first pair and path holds its route.
        List<Point> selects = gameView.getSelected();
        selects.clear();
        // The route's ends become the selection, and the line is drawn between them.
        selects.add(path.get(0));
        selects.add(path.get(path.size() - 1));
        gameView.drawLine(path.toArray(new Point[] {}));
        redrawHandler.sleep(150);
    }

	/**
	 * 绘制延时处理
	 * 
	 */
	class RefreshHandler extends Handler {
		/**
		 * Built with the default constructor, this Handler runs on the Looper of the thread that
		 * creates the controller, which lets the Timer thread post view updates to it.
		 */
		public static final int UPDATE_TXT = 0;
		public static final int UPDATE_IMAGE = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TXT:
				// Shows the current decay level while it is still non-negative.
				if(pbComboMax >=0){
					pbCombo.setProgress(pbComboMax);
				}else{
					// A negative level ends the chain: combo returns to 0 and the decay timer
					// stops until the next link.
					combo = 0;
					timer.cancel();
				}
				pbCombo.setCombo(combo);
				break;
			case UPDATE_IMAGE:
				// Win and dead checks run only here, after the delayed redraw.
				gameView.invalidate();
				// 胜利条件
				if (win()) {
					timer.cancel();		
					app.setState(GameParams.STATE_WIN);
				} else if (die()) {
					// A dead board is reshuffled here at no cost to the shuffle count.
					shuffle();
				}
				break;
			default:
				break;
			}
		}

		public void sleep(long delayMillis) {
			// Only pending UPDATE_TXT messages are dropped; the redraw is posted after
			// the delay, so a drawn line stays visible for that time before the board repaints and
			// the win and dead checks run.
			this.removeMessages(UPDATE_TXT);
			Message msg = new Message();
			msg.what = UPDATE_IMAGE;
			sendMessageDelayed(msg, delayMillis);
		}
	};
	/**
	 * 游戏计时器
	 */
	public class CountTime extends CountDownTimer {
		/**
		 * Last milliseconds-remaining value from onTick(), read by pause().
		 */
		private long curDownTime;
		public CountTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Time is out: the bar empties and the activity gets the lose state, which resume()
			// checks before restarting timers.
			pbTime.setProgress(0);
			app.setState(GameParams.STATE_LOSE);
		}

		public long getCurDownTime() {
			return curDownTime;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Stores the remaining time, then shows it on the time bar.
			curDownTime = millisUntilFinished;
			pbTime.setProgress((int) countTime.getCurDownTime());
		}

	}

	/**
	 * 游戏定时器，减少青春值
	 */
	class GameTimerTask extends TimerTask {
		@Override
		public void run() {
			// Starting from 1000, each 215 ms tick removes 66: the 16th tick (at 3225 ms, the
			// first runs at once) brings it to -56 and ends the combo.
			pbComboMax -= 66;
			Message msg = new Message();
			msg.what = RefreshHandler.UPDATE_TXT;
			redrawHandler.sendMessage(msg);
		}

	};
}
