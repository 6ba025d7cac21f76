/*
 * Holds one game's settings (icon pixel size, grid counts, tip and shuffle allowances, timer
 * maximum and saved board state) in an object reached through a lazily created shared instance or
 * built directly. toNextLevel, resetTools and setTime derive the grid size, tools and time limit
 * from the static GameView.level, and resetTools and setTime also branch on the arcade mode
 * string. Icon sizes are computed from App.getInstance().screenW, so that instance must exist
 * before setIconSize runs.
 */
package com.soltara.FruitsLink.util;

import android.util.Log;

import com.soltara.FruitsLink.App;
import com.soltara.FruitsLink.view.GameView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class GameParams implements Serializable {
    private static final long serialVersionUID = 2548963191318907790L;
    /**
     * Mode last passed to resetTools; it is static, so setting it through this changes it for
     * every GameParams object.
     */
    public static String gameModel;

    public static final String GAME_CLASSICS = "classics";//经典娱乐模式
    public static final String GAME_INFINITY = "infinity";//无尽挑战模式
    public static final String GAME_CONTINUE = "continue";//继续游戏
    public static final String GAME_ARCADE = "Arcade";//街机模式
    public static final String GAME_MODLE = " game_modle";


    /**
     * Divisors for icon size in setIconSize: the full 10-cell grid uses screenW/10, and smaller
     * grids use screenW/8.
     */
    public static int defaultW = 10;
    public static int defaultH = 10;

    private int iconSizeW;
    private int iconSizeH;
    private int countX;
    private int countY;
    private int shuffle;
    private int tips;
    private int model;

    private long progressMax;

    private long defaultMax = 1 * 60 * 1000;//进度条总进度
    private float multiple = 1.5f;      // increase time when *multiple
    private long defaultStart = 25 * 1000;  //default time 
    private long leftProgress;


    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    private int level;
    private List<byte[]> bmpList;
    private static GameParams paramInstance;
    public HashMap<Integer, String> scoreMap = new HashMap<Integer,String>();
    private int gameMap[][];
    private int gameScore;

    public static final int STATE_MENU = 10;
    public static final int STATE_GAME = 11;
    public static final int STATE_WIN = 12;
    public static final int STATE_LOSE = 13;
    public static final int STATE_PAUSE = 14;

    public static int LINK = 2001;
    public static int SHUFFLE = 2002;
    public static int TIPS = 2003;
    public static int READY = 2004;
    public static int WIN = 2005;
    public static int OVER = 2006;

    private GameParams() {
    }

    public GameParams(int iconSizeW, int iconSizeH, int countX, int countY, int tips, int shuffle, int model) {
        this.iconSizeW = iconSizeW;
        this.iconSizeH = iconSizeH;
        this.countX = countX;
        this.countY = countY;
        this.tips = tips;
        this.shuffle = shuffle;
        this.model = model;
    }

    public List<byte[]> getBmpList() {
        return bmpList;
    }

    public void setBmpList(List<byte[]> bmpList) {
        this.bmpList = bmpList;
    }

    public long getLeftProgress() {
        return leftProgress;
    }

    public void setLeftProgress(long leftProgress) {
        this.leftProgress = leftProgress;
    }

    public long getProgressMax() {
        return progressMax;
    }

    public void setProgressMax(long progressMax) {
        this.progressMax = progressMax;
    }

    /**
     * Creates the shared instance on the first call with the private constructor, so its counts,
     * sizes and tools stay zero until they are set.
     */
    public static GameParams getInstance() {
        if (paramInstance == null) {
            paramInstance = new GameParams();
        }
        return paramInstance;
    }

    public int[][] getGameMap() {
        return gameMap;
    }

    public void setGameMap(int[][] gameMap) {
        this.gameMap = gameMap;
    }

    public int getGameScore() {
        return gameScore;
    }

    public void setGameScore(int gameScore) {
        this.gameScore = gameScore;
    }

    public int getTips() {
        return tips;
    }

    public void setTips(int tips) {
        this.tips = tips;
    }

    public int getShuffle() {
        return shuffle;
    }

    public void setShuffle(int shuffle) {
        this.shuffle = shuffle;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getIconSizeW() {
        return iconSizeW;
    }

    public void setIconSizeW(int iconSizeW) {
        this.iconSizeW = iconSizeW;
    }

    public int getIconSizeH() {
        return iconSizeH;
    }

    public void setIconSizeH(int iconSizeH) {
        this.iconSizeH = iconSizeH;
    }

    public int getCountX() {
        return countX;
    }

    public void setCountX(int countX) {
        this.countX = countX;
    }

    public int getCountY() {
        return countY;
    }

    public void setCountY(int countY) {
        this.countY = countY;
    }

    /**
     * Reduces GameView.level to a stage from 1 to 45 via (level-1)%45+1, so level 46 gives 1 and
     * level 47 gives 2. Stages 1 to 8 keep the grid counts but still recompute icon sizes; any
     * other stage grows both counts by 2, up to the cap of 10.
     */
    public void toNextLevel() {


        Log.e("lp", "-->" + ((GameView.level - 1) % 45 + 1));

        switch ((GameView.level -1 ) % 45 + 1) {
            case 1:
                setIconSize(0, 0);
                break;
            case 2:
                setIconSize(0, 0);
                break;
            case 3:
                setIconSize(0, 0);
                break;
            case 4:
                setIconSize(0, 0);
                break;
            case 5:
                setIconSize(0, 0);
                break;
            case 6:
                setIconSize(0, 0);
                break;
            case 7:
                setIconSize(0, 0);
                break;
            case 8:
                setIconSize(0, 0);
                break;
            default:
                Log.e("lp", "default");
                setIconSize(2,2);
                break;
        }

    }

    /**
     * gameModel must be non-null. Arcade mode gives 0 tips up to level 10, 1 tip for levels 11 to
     * 20 and 2 tips beyond that; any other mode gets 1 tip, and shuffle is always 1.
     */
    public void resetTools(String gameModel) {  //reset tools
        this.gameModel = gameModel;
        if (gameModel.equals(GameParams.GAME_ARCADE)) {
            if (GameView.level > 20) {
                tips = 2;
                shuffle = 1;
            } else if (GameView.level < 11) {
                tips = 0;
                shuffle = 1;
            } else {
                tips = 1;
                shuffle = 1;
            }
        } else {
            tips = 1;
            shuffle = 1;
        }
    }

    /**
     * Grows the counts, then sizes icons from screen width; once either count reaches 10, both are
     * forced to 10. With screenW 1080, a count of 8 plus 2 gives 10 and icons of 1080/10 = 108
     * pixels, while 8 plus 0 gives 1080/8 = 135. Height also divides screenW, so icons are square.
     */
    private void setIconSize(int increaseW, int increaseH) {    //reset size
        countX += increaseW;
        countY += increaseH;
        Log.e("lp", "setIconSize-->" + countX);
        if (countX >= 10 || countY >= 10) {
            countX = 10;
            countY = 10;
            iconSizeW = (App.getInstance().screenW) / defaultW;
            iconSizeH = (App.getInstance().screenW) / defaultH;
        } else {
            iconSizeW = (App.getInstance().screenW) / (defaultW - 2);
            iconSizeH = (App.getInstance().screenW) / (defaultH - 2);
        }
    }

    /**
     * Time limit in milliseconds: arcade starts at 25000 and adds level × 1.5 × 1000, capped at
     * 60000; other modes get 60000. Level 10 gives 40000, and level 24 gives 61000, which is
     * clamped to 60000. model must be non-null.
     */
    public void setTime(String model) {
        if (model.equals(GameParams.GAME_ARCADE)) {
            progressMax = (int) (defaultStart + GameView.level * multiple * 1000);
            if (progressMax >= defaultMax) {
                progressMax = defaultMax;
            }
        } else {
            progressMax = defaultMax;
        }
    }
}
