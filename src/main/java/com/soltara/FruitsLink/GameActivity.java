/*
 * Runs one game screen: onCreate either restores a saved game, when the "continue" extra equals
 * "continue", or starts a fresh level through a GameController kept in a static field, so one
 * controller is reused by later instances of this activity. Buttons and the back key go through
 * ClickListener and setState, and setState records the state and calls load(), which closes any
 * open dialog before pausing or ending the controller and showing the win, lose, score or pause
 * dialog. In "infinity" mode a win starts the next level at once, and a loss deletes the cache
 * file and reorders the top scores through DBManager and GameParams.scoreMap. Star ratings go both
 * to App's per-mode maps and to preferences named by mode and keyed by level number.
 */
package com.soltara.FruitsLink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.soltara.FruitsLink.sqlite.DBManager;
import com.soltara.FruitsLink.tools.GameController;
import com.soltara.FruitsLink.tools.SoundPlay;
import com.soltara.FruitsLink.util.AdsIdUtils;
import com.soltara.FruitsLink.util.GameParams;
import com.soltara.FruitsLink.util.MyPreferenceUtils;
import com.soltara.FruitsLink.view.GameView;
import com.soltara.FruitsLink.view.ProgressBars;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GameActivity extends Activity {
	/**
	 * Created in onCreate only when still null, then reused; load, onPause, onRestart and the
	 * click handlers all call it without a null check.
	 */
	private static GameController gameController = null;
	private ImageView ivShuffle;
	private ImageView ivTips;
	private ImageView ivGamePause;
	private ImageView ivBgMusic;
	private ImageView ivSound;
	private Dialog winDialog;
	private Dialog scoreDialog;
	private Dialog loseDialog;
	private Dialog pauseDialog;
	private String gameMode;
	/**
	 * Holds the last value given to setState, or STATE_GAME after the continue button; getState
	 * returns it.
	 */
	private int state;
	private GameParams gameParams;
	private ImageView ratingBar;
	private TextView tvScoreF, tvScoreS, tvScoreT, tvScoreO;
	DBManager dbManager;
	private SoundPlay play;
	private InterstitialAd interstitialAd;
	private AdView adView;
	private RelativeLayout adsLayout;

	/**
	 * A non-null "continue" extra other than "continue" leaves the controller untouched; a null
	 * extra starts a new game from a reset score and reset tools.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		// Starts loading an interstitial now so that initAds, called after a win or loss, may find
		// one ready.
		loadAD();

		// load() acts only on STATE_WIN, STATE_LOSE and STATE_PAUSE; STATE_MENU and STATE_GAME are
		// only recorded.
		state = GameParams.STATE_MENU;
		dbManager = new DBManager(this);
		gameParams = GameParams.getInstance();
		ivShuffle = (ImageView) findViewById(R.id.iv_shuffle);
		ivTips = (ImageView) findViewById(R.id.iv_tips);
		ivGamePause = (ImageView) findViewById(R.id.iv_game_pause);
		ivBgMusic = (ImageView) findViewById(R.id.iv_bgmusic_off);
		ivSound = (ImageView) findViewById(R.id.iv_sound_off);
		adsLayout = (RelativeLayout) findViewById(R.id.rl_ads);
		final TextView tvCombo = (TextView) findViewById(R.id.tv_combo);
		((ProgressBars) findViewById(R.id.pb_combo)).setOnComboListener(new ProgressBars.onComboListener() {
			@Override
			public void onCombo(int combo) {
				tvCombo.setText("" + combo);
			}
		});

		// These icons match the ones ClickListener sets when it flips the same flags, so the
		// screen starts in step with the toggles.
		if (App.getInstance().playBgMusic) {
			ivBgMusic.setBackgroundResource(R.drawable.bg_no_music_selector);
		} else {
			ivBgMusic.setBackgroundResource(R.drawable.bg_music_selector);
		}

		if (App.getInstance().playSound) {
			ivSound.setBackgroundResource(R.drawable.no_sound_selector);
		} else {
			ivSound.setBackgroundResource(R.drawable.sound_selector);
		}

		ivShuffle.setOnClickListener(new ClickListener());
		ivTips.setOnClickListener(new ClickListener());
		ivGamePause.setOnClickListener(new ClickListener());
		ivBgMusic.setOnClickListener(new ClickListener());
		ivSound.setOnClickListener(new ClickListener());
		play = SoundPlay.getInstance();
		Intent intent = getIntent();
		gameMode = intent.getStringExtra(GameParams.GAME_MODLE);
		String cmd = intent.getStringExtra("continue");
		Log.e("lp", "-->" + cmd);
		if (cmd != null) {
			if (cmd.equals("continue")) {
				if (gameController == null) {
					gameController = new GameController();
				}
				GameParams.gameModel = gameMode;
				// Any exception from setTime or readSaveGame is printed and otherwise swallowed.
				try {
					gameParams.setTime(gameMode);
					gameController.readSaveGame(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (gameController == null) {
				gameController = new GameController();
			}
			gameParams.resetTools(gameMode);
			GameController.score = 0;
			gameParams.setTime(gameMode);
			// toNextLevel runs before the getters below are read, so startGame receives the grid
			// and icon sizes it leaves in GameParams.
			gameParams.toNextLevel();
			gameController.startGame(this, GameView.level,
					gameParams.getCountX(), gameParams.getCountY(),
					gameParams.getIconSizeW(), gameParams.getIconSizeH(),
					gameMode, gameParams.getTips(), gameParams.getShuffle());
		}
	}

	/**
	 * Each call makes a new InterstitialAd and request; retry and next level call it again so a
	 * fresh ad loads for the next end of level.
	 */
	private void loadAD() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AdsIdUtils.MY_AD_UNIT_ID);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Every state change, STATE_MENU included, runs load(), which at least closes all open
	 * dialogs.
	 */
	public void setState(int state) {
		this.state = state;
		load();
	}

	public int getState() {
		return state;
	}

	private void load() {
		dismissDialog();
		if (state == GameParams.STATE_WIN) {
			// An infinity win shows no dialog: tool counts go up and the next level starts at once
			// without resetting GameController.score, so the score carries over.
			if (gameMode.equalsIgnoreCase("infinity")) {
				gameController.addToolsCount();
				gameParams.setTime(gameMode);
				gameParams.toNextLevel();
				gameController.startGame(this, GameView.level,
						gameParams.getCountX(), gameParams.getCountY(),
						gameParams.getIconSizeW(), gameParams.getIconSizeH(),
						gameMode, gameParams.getTips(), gameParams.getShuffle());
			} else {
				initAds();
				SoundPlay.getInstance().play(GameParams.WIN, 0);
				// Opens the following level with 0 stars under this mode's preference name, keeping
				// any stars it already has.
				MyPreferenceUtils.putInt(this, gameMode, GameView.level + 1
						+ "", Math.max(0, MyPreferenceUtils.getInt(this, gameMode,
								GameView.level + 1 + "")));
				// Pausing before the win dialog keeps the clock stopped; onRestart checks
				// winDialog so it does not resume behind it.
				gameController.pause();
				showWinDialog();
			}
		} else if (state == GameParams.STATE_LOSE) {
			gameController.done();
			SoundPlay.getInstance().play(GameParams.OVER, 0);
			initAds();
			if (gameMode.equalsIgnoreCase("infinity")) {
				// Deleting the infinity cache file leaves no saved game to continue after a loss.
				File f = new File(App.getInstance().cachePath,
						App.getInstance().cacheName);
				if (f.exists()) {
					f.delete();
				}
				showScoreDialog();
			} else {
				showLoseDialog();
			}
		} else if (state == GameParams.STATE_PAUSE) {
			gameController.pause();
			showPauseDialog();
		}
	}

	/**
	 * Expects scoreMap values shaped "id_score" and keys 0 to 3 present after queryScore, since
	 * the four text views read those keys without a null check.
	 */
	private void setInfinityScore() {
		dbManager.queryScore();
		HashMap<Integer, String> scoreNewMap = new HashMap<Integer, String>();
		if (!GameParams.getInstance().scoreMap.isEmpty()) {
			int temp = GameController.score;
			Iterator<Map.Entry<Integer, String>> iter = GameParams.getInstance().scoreMap
					.entrySet().iterator();
			// Entries are walked in iterator order carrying the new score down: with 0:"1_500",
			// 1:"2_300", 2:"3_100" and a score of 350, entry 0 stays, entry 1 becomes "2_350" with
			// 300 carried, entry 2 becomes "3_300" with 100 carried.
			while (iter.hasNext()) {
				Map.Entry<Integer, String> entry = iter.next();
				int key = entry.getKey();
				String val = entry.getValue();
				int id = Integer.parseInt(val.substring(0, val.lastIndexOf("_")));
				int score = Integer.parseInt(val.substring(
						val.indexOf("_") + 1, val.length()));
				// Insert the new score and shift the replaced one further down the list
				if (score < temp) {
					val = id + "_" + temp;
					temp = score;
				}
				GameParams.getInstance().scoreMap.put(key, val);
				// Every entry is written back to the database, changed or not, by its parsed id.
				dbManager.upDate(id, Integer.parseInt(val.substring(
						val.indexOf("_") + 1, val.length())));
			}
		}
		tvScoreF.setText("1. "
				+ GameParams.getInstance().scoreMap.get(0).substring(
						GameParams.getInstance().scoreMap.get(0).indexOf("_") + 1,
						GameParams.getInstance().scoreMap.get(0)
								.length()));
		tvScoreS.setText("2. "
				+ GameParams.getInstance().scoreMap.get(1).substring(
						GameParams.getInstance().scoreMap.get(1).indexOf("_") + 1,
						GameParams.getInstance().scoreMap.get(1)
								.length()));
		tvScoreT.setText("3. "
				+ GameParams.getInstance().scoreMap.get(2).substring(
						GameParams.getInstance().scoreMap.get(2).indexOf("_") + 1,
						GameParams.getInstance().scoreMap.get(2)
								.length()));
		tvScoreO.setText("4. "
				+ GameParams.getInstance().scoreMap.get(3).substring(
						GameParams.getInstance().scoreMap.get(3).indexOf("_") + 1,
						GameParams.getInstance().scoreMap.get(3)
								.length()));
	}

	/**
	 * The dialog is built once and shown again later; show() runs before the window's content is
	 * replaced so the custom layout takes the place of the AlertDialog's own.
	 */
	private void showScoreDialog() {
		File f = new File(App.getInstance().cachePath,
				App.getInstance().cacheName);
		if (f.exists()) {
			f.delete();
		}
		
		if (scoreDialog == null) {
			scoreDialog = new AlertDialog.Builder(GameActivity.this).create();
			scoreDialog.show();
			scoreDialog.setCanceledOnTouchOutside(false);
			Window win = scoreDialog.getWindow();
			win.setContentView(R.layout.score_dialog);
			Button btn_retry = (Button) win.findViewById(R.id.btn_retry);
			Button btn_return = (Button) win.findViewById(R.id.btn_menu);
			tvScoreF = (TextView) win.findViewById(R.id.tv_score_first);
			tvScoreS = (TextView) win.findViewById(R.id.tv_score_second);
			tvScoreT = (TextView) win.findViewById(R.id.tv_score_third);
			// These fields are only set here, so setInfinityScore must run after this block.
			tvScoreO = (TextView) win.findViewById(R.id.tv_score_other);
			btn_retry.setOnClickListener(new ClickListener());
			btn_return.setOnClickListener(new ClickListener());
		} else {
			scoreDialog.show();
		}
		setInfinityScore();
	}

	/**
	 * Built on first loss and reused; retry and menu buttons share ClickListener with the other
	 * dialogs.
	 */
	private void showLoseDialog() {
		if (loseDialog == null) {
			loseDialog = new AlertDialog.Builder(GameActivity.this).create();
			loseDialog.show();
			loseDialog.setCanceledOnTouchOutside(false);
			Window win = loseDialog.getWindow();
			win.setContentView(R.layout.lose_dialog);
			Button btn_retry = (Button) win.findViewById(R.id.btn_retry);
			Button btn_return = (Button) win.findViewById(R.id.btn_menu);
			btn_retry.setOnClickListener(new ClickListener());
			btn_return.setOnClickListener(new ClickListener());
		} else {
			loseDialog.show();
		}
	}

	/**
	 * Built on first pause and reused; its continue button is the one path that sets STATE_GAME.
	 */
	private void showPauseDialog() {
		if (pauseDialog == null) {
			pauseDialog = new AlertDialog.Builder(GameActivity.this).create();
			pauseDialog.show();
			pauseDialog.setCanceledOnTouchOutside(false);
			Window win = pauseDialog.getWindow();
			win.setContentView(R.layout.pause_dialog);
			Button btn_retry = (Button) win.findViewById(R.id.btn_retry);
			Button btn_return = (Button) win.findViewById(R.id.btn_menu);
			Button btn_continue = (Button) win.findViewById(R.id.btn_continue);
			btn_continue.setOnClickListener(new ClickListener());
			btn_retry.setOnClickListener(new ClickListener());
			btn_return.setOnClickListener(new ClickListener());
		} else {
			pauseDialog.show();
		}
	}

	/**
	 * Stars come from the remaining time against the level maximum: at least half gives 3, at most
	 * one eighth gives 1, else 2; with max 200 the bounds are 100 and 25, so curTime 60 gives 2
	 * stars.
	 */
	private void setRatingBar() {
		int maxTime = (int) gameParams.getProgressMax();
		int curTime = (int) gameController.curTime;
		int threeClock = (int) (maxTime * 0.5);
		int oneclock = (int) (maxTime * 0.125);
		int star = 3;
		if (curTime >= threeClock) {
			ratingBar.setBackgroundResource(R.drawable.star_3);
			star = 3;
		} else if (curTime <= oneclock) {
			ratingBar.setBackgroundResource(R.drawable.star_1);
			star = 1;
		} else {
			ratingBar.setBackgroundResource(R.drawable.star_2);
			star = 2;
		}
		// A replay keeps the better rating, and the next level opens with 0 stars unless it has some.
		resetStars(GameView.level, Math.max(star,
				MyPreferenceUtils.getInt(this, gameMode, String.valueOf(GameView.level))));
		resetStars(GameView.level + 1, Math.max(0,
				MyPreferenceUtils.getInt(this, gameMode, String.valueOf(GameView.level + 1))));
	}

	/**
	 * A new dialog is built on each win, and ratingBar must be assigned before setRatingBar reads
	 * it.
	 */
	private void showWinDialog() {
		winDialog = new AlertDialog.Builder(GameActivity.this).create();
		winDialog.show();
		winDialog.setCanceledOnTouchOutside(false);
		Window win = winDialog.getWindow();
		win.setContentView(R.layout.win_dialog);
		Button btn_retry = (Button) win.findViewById(R.id.btn_retry);
		Button btn_return = (Button) win.findViewById(R.id.btn_menu);
		Button btn_next = (Button) win.findViewById(R.id.btn_nextlevel);
		ratingBar = (ImageView) win.findViewById(R.id.ratingBar);
		setRatingBar();
		btn_retry.setOnClickListener(new ClickListener());
		btn_return.setOnClickListener(new ClickListener());
		btn_next.setOnClickListener(new ClickListener());
		// Next level is hidden from Arcade level 30 on and at classics level 45; other modes keep
		// the layout's own visibility.
		if (gameMode.equals("Arcade")) {
			if (GameView.level < 30) {
				btn_next.setVisibility(View.VISIBLE);
			} else {
				btn_next.setVisibility(View.GONE);
			}
		} else if (gameMode.equals("classics")) {
			if (GameView.level == 45) {
				btn_next.setVisibility(View.GONE);
			} else {
				btn_next.setVisibility(View.VISIBLE);
			}
		}
	}

	private void dismissDialog() {
		if (winDialog != null && winDialog.isShowing()) {
			winDialog.dismiss();
		}
		if (pauseDialog != null && pauseDialog.isShowing()) {
			pauseDialog.dismiss();
		}
		if (loseDialog != null && loseDialog.isShowing()) {
			loseDialog.dismiss();
		}
		if (scoreDialog != null && scoreDialog.isShowing()) {
			scoreDialog.dismiss();
		}
	}

	/**
	 * One handler serves every button, dispatching on view id, so btn_retry and btn_menu act the
	 * same from the win, lose, score and pause dialogs.
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// Each click flips App.playBgMusic and swaps the icon to the one onCreate shows for
			// the new value.
			case R.id.iv_bgmusic_off:
				if (App.getInstance().playBgMusic) {
					ivBgMusic.setBackgroundResource(R.drawable.bg_music_selector);
					if (!play.isPlay() ) {
						play.loadBgMusic(GameActivity.this);
					}
					App.getInstance().playBgMusic = false;
				} else {
					ivBgMusic
							.setBackgroundResource(R.drawable.bg_no_music_selector);
					play.stopMediaPlayer();
					App.getInstance().playBgMusic = true;
				}
				break;
			case R.id.iv_sound_off:
				// The flag flips first, then its new value goes to doPlay.
				if (!App.getInstance().playSound) {
					ivSound.setBackgroundResource(R.drawable.no_sound_selector);
					App.getInstance().playSound = true;
				} else {
					ivSound.setBackgroundResource(R.drawable.sound_selector);
					App.getInstance().playSound = false;
				}
				play.doPlay(App.getInstance().playSound);
				break;
			case R.id.iv_game_pause:
				setState(GameParams.STATE_PAUSE);
				break;
			case R.id.iv_tips:
				gameController.autoErase();
				break;
			case R.id.iv_shuffle:
				gameController.shuffleButton();
				break;
			case R.id.btn_retry:
				loadAD();
				GameController.score = 0;
				// setState already dismisses the dialogs through load().
				setState(GameParams.STATE_MENU);
				dismissDialog();
				// Infinity restarts at level 1 on an 8 by 8 grid with square icons of screen width
				// divided by (defaultW - 2); other modes replay the current level.
				if (gameMode.equals("infinity")) {
					GameView.level = 1;
					gameParams.setCountX(8);
					gameParams.setCountY(8);
					gameParams.setIconSizeW(App.getInstance().screenW
							/ (GameParams.defaultW - 2));
					gameParams.setIconSizeH(App.getInstance().screenW
							/ (GameParams.defaultW - 2));
				}
				gameParams.resetTools(gameMode);
				gameController.startGame(GameActivity.this, GameView.level,
						gameParams.getCountX(), gameParams.getCountY(),
						gameParams.getIconSizeW(), gameParams.getIconSizeH(),
						gameMode, gameParams.getTips(), gameParams.getShuffle());
				break;
			case R.id.btn_menu:
				// The save is written before finish() so a later "continue" launch has a game to
				// read.
				if (gameMode.equals("infinity")) {
					// A save is written unless the score dialog of a finished game is showing.
					if (scoreDialog == null || !scoreDialog.isShowing()) {
						gameController.tempSaveGame();
					}
				}
				dismissDialog();
				finish();
				break;
			case R.id.btn_continue:
				dismissDialog();
				// Set directly rather than through setState, so load() does not run and only
				// resume is called.
				state = GameParams.STATE_GAME;
				gameController.resume();
				break;
			case R.id.btn_nextlevel:
				loadAD();
				// The level rises before setTime and toNextLevel so both see the new level.
				GameView.level++;
				gameParams.resetTools(gameMode);
				GameController.score = 0;
				dismissDialog();
				gameParams.setTime(gameMode);
				gameParams.toNextLevel();
				gameController.startGame(GameActivity.this, GameView.level,
						gameParams.getCountX(), gameParams.getCountY(),
						gameParams.getIconSizeW(), gameParams.getIconSizeH(),
						gameMode, gameParams.getTips(), gameParams.getShuffle());
				break;
			}
		}
	}

	/**
	 * The controller pauses whenever the screen leaves the foreground; onRestart decides whether
	 * to resume.
	 */
	@Override
	protected void onPause() {
		gameController.pause();
		App.getInstance().resetMediaPlayer();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// The clock stays stopped behind an open pause or win dialog until its button is pressed.
		if (!(pauseDialog != null && pauseDialog.isShowing())
				&& !(winDialog != null && winDialog.isShowing())) {
			gameController.resume();
		}
		App.getInstance().resetMediaPlayer();
		super.onRestart();
	}

	/**
	 * Only Arcade and classics update an App star map, while preferences are written for any mode.
	 */
	private void resetStars(int level, int nStar) {
		if (gameMode.equals("Arcade")) {
			App.getInstance().arcadeStarsMap.put(level, nStar);
		} else if (gameMode.equals("classics")) {
			App.getInstance().classicStarsMap.put(level, nStar);
		}
		MyPreferenceUtils.putInt(this, gameMode, String.valueOf(level), nStar);
	}

	/**
	 * Shows the interstitial only if it has finished loading; otherwise nothing happens and no
	 * retry is made.
	 */
	private void initAds() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Back opens the pause dialog instead of leaving, and returning true consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setState(GameParams.STATE_PAUSE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
