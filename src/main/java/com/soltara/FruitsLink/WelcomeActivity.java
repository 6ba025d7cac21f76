/*
 * Main menu screen of the matching game: it plays entry animations, loads the sound effects and
 * background music through the shared SoundPlay instance, and starts a game activity for the
 * chosen mode. Before launching, each mode writes its board size and icon size into the shared
 * GameParams singleton. One ClickListener type handles every button and dialog click by switching
 * on the view id, so a new button needs a case there. Sound and music choices are kept as flags on
 * the App instance and are applied to the icons again in onRestart. An interstitial ad is
 * requested on create and on each restart, and it is shown only when leaving through the exit
 * dialog.
 */
package com.soltara.FruitsLink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.soltara.FruitsLink.tools.SoundPlay;
import com.soltara.FruitsLink.util.AdsIdUtils;
import com.soltara.FruitsLink.util.GameParams;
import com.soltara.FruitsLink.view.GameView;

import java.io.File;
import java.util.Locale;

public class WelcomeActivity extends Activity
{

    private Dialog dialog;
    private Dialog exitDialog;
    private TextView tvArcade, tvClassics, tvInfinity, tvNewGame, tvContinue, tvBack;
    private GameParams gameParams;
    private ImageView ivBgMusic, ivMore, ivSound, ivTitle;
    /**
     * Loaded once in onCreate, then started on the title and two of the mode buttons in both
     * onCreate and onRestart.
     */
    private Animation animArcade, animEnd, animTitle;

    /**
     * Only one of these layouts is visible at a time: normalLayout holds the mode buttons, and
     * infinityLayout holds the new, continue and back choices shown when a saved infinity game
     * exists.
     */
    private LinearLayout normalLayout, infinityLayout;
    private SoundPlay play;

    /**
     * Asset paths of the sound effects; onCreate loads each one under its matching GameParams key.
     */
    private String link = "raw/link.ogg";
    private String shuffle = "raw/shuffle.ogg";
    private String tips = "raw/tips.ogg";
    private String gameOver = "raw/gameover.ogg";
    private String ready = "raw/readygo.ogg";
    private String win = "raw/win.ogg";


    /**
     * Each loadAD call replaces this with a new instance, so only the most recent request can be
     * shown at exit.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Requesting here gives the ad the whole menu session to load; the exit button shows it
        // only if loading has finished.
        loadAD();

        animArcade = AnimationUtils.loadAnimation(this, R.anim.arcade);
        animEnd = AnimationUtils.loadAnimation(this, R.anim.end);
        animTitle = AnimationUtils.loadAnimation(this, R.anim.title);

        gameParams = GameParams.getInstance();

        tvArcade = (TextView) findViewById(R.id.tv_game_arcade);
        tvClassics = (TextView) findViewById(R.id.tv_game_classics);
        tvInfinity = (TextView) findViewById(R.id.tv_game_infinity);

        ivBgMusic = (ImageView) findViewById(R.id.iv_bgmusic_off);
        ivSound = (ImageView) findViewById(R.id.iv_sound_off);

        ivTitle = (ImageView) findViewById(R.id.iv_title);
        ivMore = (ImageView) findViewById(R.id.iv_more);

        Locale locale = getResources().getConfiguration().locale;
        // A language code ending in "zh" picks the Chinese title image, and every other locale
        // gets the English one.
        if (locale.getLanguage().endsWith("zh"))
        {
            ivTitle.setBackgroundResource(R.drawable.lg_cn);
        }
        else
        {
            ivTitle.setBackgroundResource(R.drawable.lg_en);
        }

        ivTitle.setAnimation(animTitle);
        animTitle.start();

        tvArcade.setAnimation(animArcade);
        animArcade.start();
        tvInfinity.setAnimation(animEnd);
        animEnd.start();

        normalLayout = (LinearLayout) findViewById(R.id.ll_normal_layout);
        infinityLayout = (LinearLayout) findViewById(R.id.ll_infinity_layout);

        tvNewGame = (TextView) findViewById(R.id.tv_infinity_new);
        tvContinue = (TextView) findViewById(R.id.tv_infinity_continue);
        tvBack = (TextView) findViewById(R.id.tv_infinity_back);

        // Each view gets its own ClickListener instance, but they all run the same switch on the
        // view id.
        tvArcade.setOnClickListener(new ClickListener());
        tvClassics.setOnClickListener(new ClickListener());
        tvInfinity.setOnClickListener(new ClickListener());

        ivBgMusic.setOnClickListener(new ClickListener());
        ivMore.setOnClickListener(new ClickListener());
        ivSound.setOnClickListener(new ClickListener());

        tvNewGame.setOnClickListener(new ClickListener());
        tvContinue.setOnClickListener(new ClickListener());
        tvBack.setOnClickListener(new ClickListener());

        // SoundPlay is initialised before any sound is loaded into it, and each effect is
        // registered under a GameParams key.
        play = SoundPlay.getInstance();
        play.initSounds(this);
        play.loadAssets(this, GameParams.LINK, link);
        play.loadAssets(this, GameParams.SHUFFLE, shuffle);
        play.loadAssets(this, GameParams.TIPS, tips);
        play.loadAssets(this, GameParams.OVER, gameOver);
        play.loadAssets(this, GameParams.WIN, win);
        play.loadAssets(this, GameParams.READY, ready);
        play.loadBgMusic(this);
    }

    private void loadAD() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AdsIdUtils.MY_AD_UNIT_ID);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Handles clicks from the menu, the infinity sub-menu and both dialogs; a dialog case can only
     * fire after showDialog or showExitDialog has built that dialog and wired its buttons.
     */
    class ClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            switch (id)
            {
                case R.id.iv_bgmusic_off:
                    // The flag pairs with its icon in reverse: when it is false, a click stops the
                    // player, shows the no-music icon and sets it true; when it is true, a click
                    // restarts music if nothing is playing and sets it false.
                    if (!App.getInstance().playBgMusic)
                    {
                        ivBgMusic.setBackgroundResource(R.drawable.bg_no_music_selector);
                        play.stopMediaPlayer();
                        App.getInstance().playBgMusic = true;
                    }
                    else
                    {
                        ivBgMusic.setBackgroundResource(R.drawable.bg_music_selector);
                        if (!play.isPlay())
                        {
                            play.loadBgMusic(WelcomeActivity.this);
                        }
                        App.getInstance().playBgMusic = false;
                    }
                    break;
                case R.id.iv_sound_off:
                    // As with music, a true flag goes with the no-sound icon; the new flag value
                    // is then passed to doPlay.
                    if (!App.getInstance().playSound)
                    {
                        ivSound.setBackgroundResource(R.drawable.no_sound_selector);
                        App.getInstance().playSound = true;
                    }
                    else
                    {
                        ivSound.setBackgroundResource(R.drawable.sound_selector);
                        App.getInstance().playSound = false;
                    }
                    SoundPlay.getInstance().doPlay(App.getInstance().playSound);
                    break;
                case R.id.iv_more:
                    String myName = "samplestudio";
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setData(Uri
                            .parse("http://market.android.com/search?q=pub:"
                                    + myName));
                    startActivity(installIntent);
                    break;
                case R.id.tv_game_arcade:
                    // Arcade uses a 10 by 10 board with square icons of side screenW / (defaultW -
                    // 2) by integer division, so a screenW of 720 with a defaultW of 10 gives 720
                    // / 8 = 90 pixels.
                    gameParams.setCountX(10);
                    gameParams.setCountY(10);
                    gameParams.setIconSizeW(App.getInstance().screenW
                            / (GameParams.defaultW - 2));
                    gameParams.setIconSizeH(App.getInstance().screenW
                            / (GameParams.defaultW - 2));
                    startIntents("Arcade", ArcadeActivity.class);
                    break;
                case R.id.tv_game_classics:
                    // Classics uses an 8 by 8 board with the same square icon size as arcade.
                    gameParams.setCountX(8);
                    gameParams.setCountY(8);
                    gameParams.setIconSizeW(App.getInstance().screenW
                            / (GameParams.defaultW - 2));
                    gameParams.setIconSizeH(App.getInstance().screenW
                            / (GameParams.defaultW - 2));
                    startIntents("classics", ClassicsActivity.class);
                    break;

                case R.id.tv_game_infinity:
                    // The saved-game file decides the path: if it exists, the player is offered
                    // new, continue or back; otherwise a fresh infinity game starts at level 1 on
                    // an 8 by 8 board.
                    File file = new File(App.getInstance().cachePath, App
                            .getInstance().cacheName);
                    if (file.exists())
                    {
                        normalLayout.setVisibility(View.GONE);
                        infinityLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        gameParams.setCountX(8);
                        gameParams.setCountY(8);
                        gameParams.setIconSizeW(App.getInstance().screenW
                                / (GameParams.defaultW - 2));
                        gameParams.setIconSizeH(App.getInstance().screenW
                                / (GameParams.defaultW - 2));

                        // GameView.level is static and so shared with the game screen; it is reset
                        // here so a fresh run starts at level 1.
                        GameView.level = 1;
                        startIntents("infinity", GameActivity.class);
                    }
                    break;
                case R.id.tv_infinity_new:

                    // Starting over while a save exists first asks for confirmation; the save file
                    // is deleted only in the tv_ok case.
                    showDialog();

                    break;
                case R.id.tv_infinity_continue:
                    Intent intent = new Intent(WelcomeActivity.this,
                            GameActivity.class);
                    // The continue extra and the infinity mode go to GameActivity; the level and
                    // the GameParams sizes are left as they were last set.
                    intent.putExtra("continue", "continue");
                    intent.putExtra(GameParams.GAME_MODLE, "infinity");
                    startActivity(intent);
                    break;
                case R.id.tv_infinity_back:
                    // Back in the sub-menu returns to the mode buttons without starting anything.
                    normalLayout.setVisibility(View.VISIBLE);
                    infinityLayout.setVisibility(View.GONE);
                    break;
                case R.id.tv_cancel:
                    // The null and isShowing checks make a click with no open dialog do nothing.
                    if (dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                    break;
                case R.id.tv_ok:
                    // The save is deleted first, so a later tap on the infinity button starts a
                    // fresh game instead of offering to continue.
                    File files = new File(App.getInstance().cachePath, App
                            .getInstance().cacheName);
                    if (files.exists())
                    {
                        files.delete();
                    }
                    dialog.dismiss();

                    gameParams.setCountX(8);
                    gameParams.setCountY(8);
                    gameParams.setIconSizeW(App.getInstance().screenW
                            / (GameParams.defaultW - 2));
                    gameParams.setIconSizeH(App.getInstance().screenW
                            / (GameParams.defaultW - 2));

                    GameView.level = 1;
                    startIntents("infinity", GameActivity.class);

                    break;

                case R.id.tv_exit_cancel:
                    exitDialog.dismiss();
                    break;

                case R.id.tv_exit_ok:
                    // The ad is shown only if it has finished loading; the activity finishes in
                    // either case.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                    exitDialog.dismiss();
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onStop()
    {
        // Stopping resets the media player and puts the menu back to its normal layout, so a
        // return from a game shows the mode buttons.
        App.getInstance().resetMediaPlayer();

        normalLayout.setVisibility(View.VISIBLE);
        infinityLayout.setVisibility(View.GONE);
        super.onStop();
    }

    /**
     * 开始游戏对话框
     */
    private void showDialog()
    {
        // A new dialog is created on each call; its custom layout is set on the window after
        // show(), and the buttons are then looked up in that window, so these steps must keep this
        // order.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // Touches outside the dialog do not close it, so the player must choose cancel or ok.
        dialog.setCanceledOnTouchOutside(false);
        final Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog);

        TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
        TextView tvOk = (TextView) window.findViewById(R.id.tv_ok);

        tvCancel.setOnClickListener(new ClickListener());
        tvOk.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onRestart()
    {

        // Clearing the animations before attaching them again lets the entry animations replay
        // when the user comes back to the menu.
        ivTitle.clearAnimation();
        tvArcade.clearAnimation();
        tvInfinity.clearAnimation();

        ivTitle.setAnimation(animTitle);
        animTitle.start();
        tvArcade.setAnimation(animArcade);
        animArcade.start();
        tvInfinity.setAnimation(animEnd);
        animEnd.start();

        // The icons are rebuilt from the App flags, with the same reversed pairing as the click
        // handler.
        if (App.getInstance().playBgMusic)
        {
            ivBgMusic.setBackgroundResource(R.drawable.bg_no_music_selector);
        }
        else
        {
            ivBgMusic.setBackgroundResource(R.drawable.bg_music_selector);
        }

        if (App.getInstance().playSound)
        {
            ivSound.setBackgroundResource(R.drawable.no_sound_selector);
        }
        else
        {
            ivSound.setBackgroundResource(R.drawable.sound_selector);
        }
        App.getInstance().resetMediaPlayer();

        // A fresh ad request replaces the previous interstitial on every restart.
        loadAD();

        super.onRestart();
    }

    @Override
    protected void onDestroy()
    {
        // The SoundPlay media is released when the menu is destroyed.
        SoundPlay.getInstance().releaseMedia();

        super.onDestroy();
    }

    /**
     * 退出提示框
     */
    private void showExitDialog()
    {
        // Built fresh on each back press at the main menu; the buttons are looked up in the window
        // after its layout is set.
        exitDialog = new AlertDialog.Builder(this).create();
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.show();

        final Window window = exitDialog.getWindow();
        window.setContentView(R.layout.exitdialog);

        TextView cancel = (TextView) window.findViewById(R.id.tv_exit_cancel);
        TextView ok = (TextView) window.findViewById(R.id.tv_exit_ok);
        cancel.setOnClickListener(new ClickListener());
        ok.setOnClickListener(new ClickListener());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed: it closes the infinity sub-menu if that is open and otherwise
        // asks to exit, while other keys go to the default handling.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // 返回键：先关闭无限模式菜单，否则弹出退出提示框
            if (infinityLayout.getVisibility() == View.VISIBLE)
            {
                normalLayout.setVisibility(View.VISIBLE);
                infinityLayout.setVisibility(View.GONE);
            }
            else
            {
                showExitDialog();
            }
        }
        else
        {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 跳转到游戏页面
     */
    private void startIntents(String gameModle, Class<?> clas)
    {
        // The mode string travels under GameParams.GAME_MODLE; the board and icon sizes are not
        // put in the intent but set on the GameParams singleton beforehand.
        Intent intent = new Intent(WelcomeActivity.this, clas);
        intent.putExtra(GameParams.GAME_MODLE, gameModle);
        startActivity(intent);
    }
}
