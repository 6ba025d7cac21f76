/*
 * Shows a grid of level buttons for one game mode and starts the game when an unlocked level is
 * tapped. onAttach creates the adapter, and onViewCreated reads the level list, mode and height
 * from the arguments (falling back to saved state) before attaching it and a click listener to the
 * grid. The adapter looks up each level's star count in a mode-specific map held by App; counts
 * 0–3 draw a star image, and any other count draws a lock. The click listener only launches
 * GameActivity when that star image is visible.
 */
package com.soltara.FruitsLink.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltara.FruitsLink.App;
import com.soltara.FruitsLink.GameActivity;
import com.soltara.FruitsLink.R;
import com.soltara.FruitsLink.util.GameParams;

import java.util.ArrayList;
import java.util.HashMap;

public class LevelFragment extends Fragment {
	
	
	/**
	 * getDataFromBundle checks only for this key before reading the level list, mode and height.
	 */
	public static String DATA_SIZE = "data_size";
	/**
	 * Screen height the rows are sized from; getView divides it by 5.5 for each row's height.
	 */
	public static String HEIGHT = "height";
	public static String DATA_STARS = "data_stars";
	
	private View mRootView;
	private GridView mGridView;
	
	/**
	 * Level numbers in grid order; each one is also the key into starsMap and the text shown on
	 * its cell.
	 */
	private ArrayList<Integer> dataSize;
	private int height;
	private String model;
	/**
	 * Map from level number to star count, taken from App according to the mode string.
	 */
	private HashMap<Integer, Integer> starsMap;
	
	private MyAdapter adapter;
	
	
	/**
	 * Returns false and leaves all fields untouched when the bundle is null or lacks DATA_SIZE. A
	 * mode other than "Arcade" or "classics" leaves starsMap as it was.
	 */
	private boolean getDataFromBundle(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(DATA_SIZE)) {
			dataSize = savedInstanceState.getIntegerArrayList(DATA_SIZE);
			model = savedInstanceState.getString(GameParams.GAME_MODLE);
			height = savedInstanceState.getInt(HEIGHT);
			if (model.equals("Arcade")) {
				starsMap= App.getInstance().arcadeStarsMap;
			} else if (model.equals("classics")) {
				starsMap= App.getInstance().classicStarsMap;
			}
			return true;
		} else
			return false;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.level_gridv, container, false);
		mGridView = (GridView) mRootView.findViewById(R.id.gv_level);
		return mRootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Created here so that it exists before onViewCreated hands it to the grid.
		adapter = new MyAdapter();
		super.onAttach(activity);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Arguments take priority, and saved state is read only when the arguments carry no level
		// list.
		if (!getDataFromBundle(getArguments())) {
			getDataFromBundle(savedInstanceState);
		}
		// Set only after the data is read, because getCount and getView read dataSize and
		// starsMap.
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new ItemClickListen());
	}
	
	
	
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataSize.size();
		}

		@Override
		public Object getItem(int position) {
			return dataSize.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.level_item, parent, false);
				// Fits about five and a half rows per screen height, for example height 1100 gives
				// rows 200 pixels tall.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(height/5.5f));
				convertView.setLayoutParams(params);
				holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
				holder.scoreRBar = (ImageView) convertView.findViewById(R.id.iv_ratingBar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both the star image and the cell background are chosen from this count, so a
			// recycled view is fully reset in every branch.
			int starValue = starsMap.get(dataSize.get(position));
			switch (starValue) {
			case 0:
				holder.scoreRBar.setVisibility(View.VISIBLE);
				holder.tvCount.setBackgroundResource(R.drawable.chose_level_selector);
				holder.scoreRBar.setBackgroundResource(R.drawable.star_0);
				break;
			case 1:
				holder.scoreRBar.setVisibility(View.VISIBLE);
				holder.tvCount.setBackgroundResource(R.drawable.chose_level_selector);
				holder.scoreRBar.setBackgroundResource(R.drawable.star_1);	
				break;
			case 2:
				holder.scoreRBar.setVisibility(View.VISIBLE);
				holder.tvCount.setBackgroundResource(R.drawable.chose_level_selector);
				holder.scoreRBar.setBackgroundResource(R.drawable.star_2);
				break;
			case 3:
				holder.scoreRBar.setVisibility(View.VISIBLE);
				holder.tvCount.setBackgroundResource(R.drawable.chose_level_selector);
				holder.scoreRBar.setBackgroundResource(R.drawable.star_3);
				break;	
			// Any count outside 0–3 marks the level locked: the star image is removed from layout
			// and the lock background is shown.
			default:
				holder.scoreRBar.setVisibility(View.GONE);
				holder.tvCount.setBackgroundResource(R.drawable.bt_chlevel_lock);
				break;
			}
			holder.tvCount.setText(""+dataSize.get(position));
			return convertView;
		}
		
	}
	
	class ViewHolder {
		public TextView tvCount;
		public ImageView scoreRBar;
	}
	
	
	class ItemClickListen implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				ViewHolder holder = (ViewHolder) view.getTag();
				// The star image's visibility, set in getView, is what marks a level unlocked, so
				// taps on locked cells do nothing.
				if(holder.scoreRBar.getVisibility() == View.VISIBLE) {
					//跳转游戏
					GameView.level = dataSize.get(position);
					Intent intent = new Intent(getActivity(), GameActivity.class);
					intent.putExtra(GameParams.GAME_MODLE, model);
					startActivity(intent);
					App.getInstance().finishAct();
				}
		}
		
	}
	
	
}
