/*
 * Application singleton that, at process start, measures the screen, seeds first-run storage,
 * reads per-level star counts from preferences, decodes the tile bitmaps from assets and builds
 * the page-to-level tables used by the level pickers. Activities reach this shared state through
 * getInstance and register in activityList so finishAct can close them together. They also call
 * resetMediaPlayer from lifecycle callbacks to stop or restart background music, depending on
 * which package is on top.
 */
package com.soltara.FruitsLink;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.soltara.FruitsLink.sqlite.DBManager;
import com.soltara.FruitsLink.tools.SoundPlay;
import com.soltara.FruitsLink.util.MyPreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class App extends Application {

	public int screenW, screenH;
	public String cachePath;
	public String cacheName = "temp";
	
	/**
	 * Maps a page index to its level numbers. Arcade has pages 0 and 1 (levels 1–15 and 16–30);
	 * classic has pages 0–2 (1–15, 16–30 and 31–45).
	 */
	public HashMap<Integer, ArrayList<Integer>> arcadeMaps = new HashMap<Integer, ArrayList<Integer>>();
	public HashMap<Integer, ArrayList<Integer>> classicMaps = new HashMap<Integer, ArrayList<Integer>>();
	/**
	 * Maps a level number to its stored star count, keyed 1–30 for arcade and 1–45 for classic,
	 * and read once at start.
	 */
	public HashMap<Integer, Integer> arcadeStarsMap = new HashMap<Integer, Integer>();
	public HashMap<Integer, Integer> classicStarsMap = new HashMap<Integer, Integer>();
	
	public List<Bitmap> icons = new ArrayList<Bitmap>();
	
	//获取全局context的地方
	private static App INSTANCE;
	public static boolean playBgMusic;
	public static boolean playSound;
	private DBManager helper;
	
	public int iconsCount;
	private String packName;
	private String imageType = ".png";
	public List<Activity> activityList = new ArrayList<Activity>();
	
	private String isFirst = "isFirst";
	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE = this;
		cachePath = getCacheDir().getAbsolutePath();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wManager.getDefaultDisplay().getMetrics(dm);
		screenH = dm.heightPixels;
		screenW = dm.widthPixels;
		
		packName = getApplicationContext().getPackageName();
		
		// init runs before the star loaders, so on first launch the level 1 entries are written
		// before they are read back.
		init();
		initArcadeStar();
		initClassicStar();
		loadIcons();
		initArcade();
		initClassic();
	}
	private void initArcadeStar() {
		for(int i=1;i<31;i++){
			int stars = MyPreferenceUtils.getInt(getApplicationContext(), "Arcade",""+i);
			arcadeStarsMap.put(i, stars);
		}
	}
	private void initClassicStar() {
		for(int i=1;i<46;i++){
			int stars = MyPreferenceUtils.getInt(getApplicationContext(), "classics",""+i);
			classicStarsMap.put(i, stars);
		}
	}
	private void init() {
		
		// The flag uses the same string as preference file and key. Once it is stored as true, the
		// database inserts below never run again.
		boolean b = MyPreferenceUtils.getBoolean(getApplicationContext(), isFirst, isFirst);
		if(!b){//安装后第一次启动
			//1.初始化对象
			helper = new DBManager(getApplicationContext());
			//2.数据库的插入
			helper.insert(0);
			helper.insert(0);
			helper.insert(0);
			helper.insert(0);
			MyPreferenceUtils.putBoolean(getApplicationContext(),isFirst,isFirst,true);
			//初始化游戏的星星数量
			MyPreferenceUtils.putInt(getApplicationContext(),"Arcade","1",0);
			MyPreferenceUtils.putInt(getApplicationContext(),"classics","1",0);
		}
	}
	private void loadIcons() {
		try {
			String[] paths = getAssets().list("image");
			// iconsCount is the number of entries in the image asset folder, and list index i
			// holds element_(i+1).png, so index 0 is element_1.png. An IOException ends the loop
			// and leaves only the icons decoded so far.
			iconsCount = paths.length;
			for(int i=0;i<iconsCount;i++){
				InputStream is = getAssets().open("image/element_"+(i+1)+imageType);
				icons.add(BitmapFactory.decodeStream(is));
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void initArcade() {
		ArrayList<Integer> arrayList;
		for(int i=0;i<2;i++){
			arrayList = new ArrayList<Integer>();
			if(i == 1){
				for(int j=16;j<31;j++){
					if (!arrayList.contains(j)) {
						arrayList.add(j);
					}
				}
			}else{
				for(int j=1;j<16;j++){
					if (!arrayList.contains(j)) {
						arrayList.add(j);
					}
				}
			}
			//存到map中
			arcadeMaps.put(i,arrayList);
		}
	}
	private void initClassic() {
		ArrayList<Integer> arrayList;
		for(int i=0;i<3;i++){
			arrayList = new ArrayList<Integer>();
			if(i == 1){
				for(int j=16;j<31;j++){
					arrayList.add(j);
				}
			}else if(i == 2){
				for(int j=31;j<46;j++){
					arrayList.add(j);
				}
			}else{
				for(int j=1;j<16;j++){
					arrayList.add(j);
				}
			}
			//存到map中
			classicMaps.put(i,arrayList);
		}
	}
	public static App getInstance() {
		return INSTANCE;
	}
	/**
	 * Finishes every tracked activity, then empties the list.
	 */
	public void finishAct(){
		for(int i=0;i<activityList.size();i++){
			Activity act = activityList.get(i);
			act.finish();
		}
		activityList.clear();
	}
	/**
	 * Asks for the single most recent running task and returns the package of its top activity, or
	 * null when the returned list is null.
	 */
	public String getTopPackageName(){
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		String cmpNameTemp = null;
		if(null != runningTaskInfos){
			cmpNameTemp = runningTaskInfos.get(0).topActivity.getPackageName();
		}
		return cmpNameTemp;
	}
	/**
	 * Only acts while playBgMusic is false. It stops the player when another package is on top,
	 * and reloads the music when this app is on top and nothing is playing.
	 */
	public void resetMediaPlayer(){
		if(!playBgMusic){
			String curName = getTopPackageName();
			if(!curName.equalsIgnoreCase(packName)){
				SoundPlay.getInstance().stopMediaPlayer();
			}else{
				if(!SoundPlay.getInstance().isPlay()){
					SoundPlay.getInstance().loadBgMusic(getApplicationContext());
				}
			}
		}
	}
}
