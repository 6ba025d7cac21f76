/*
 * Arcade level picker that waits until its ViewPager has been laid out, then fills it with two
 * pages of levels from App.arcadeMaps, passing the name "Arcade". A Timer polls the pager height
 * off the UI thread and posts message 1001 to a Handler. The Handler cancels the timer and builds
 * the adapter on the main thread using the measured height. The activity registers in
 * App.activityList on create, removes itself on destroy, and asks App to reset the music on pause
 * and restart.
 */
package com.soltara.FruitsLink;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltara.FruitsLink.adapter.LevelAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ArcadeActivity extends FragmentActivity {
	private Button btnBack;//返回按钮
	private ViewPager vpLevel;
	private TextView tvTitle;

	private ArrayList<String> starsList = new ArrayList<String>();
	private Timer timer;
	
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 1001 is only sent after a positive height is seen, so cancelling here ends
			// the polling once the pager can be sized.
			if (msg.what == 1001) {
				//取消计时器
				timer.cancel();
				vpLevel.setAdapter(new LevelAdapter(getSupportFragmentManager(), 2, App.getInstance().arcadeMaps, "Arcade", vpLevel.getHeight()));
			}
		}
	};
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (vpLevel.getHeight() > 0) {
				handler.sendEmptyMessage(1001);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_levels);
		App.getInstance().activityList.add(this);//获取所有的activity 方便退出
		timer = new Timer();
		btnBack = (Button) findViewById(R.id.btn_back);
		vpLevel = (ViewPager) findViewById(R.id.vp_chose_level);
		tvTitle = (TextView) findViewById(R.id.tv_level_title);
		tvTitle.setText(R.string.arcade);
		// Polls every 200 ms from the start until the handler, or onDestroy, cancels the timer.
		timer.schedule(task, 0, 200);
		
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArcadeActivity.this.finish();
			}
		});
	}
	@Override
	protected void onPause() {
		App.getInstance().resetMediaPlayer();
		super.onPause();
	}
	@Override
	protected void onRestart() {
		App.getInstance().resetMediaPlayer();
		super.onRestart();
	}
	@Override
	protected void onDestroy() {
		// Stops the polling if the activity is destroyed before the pager was ever measured.
		timer.cancel();
		App.getInstance().activityList.remove(this);
		super.onDestroy();
	}
}
