/*
 * Supplies a pager with a fixed number of level pages, each a LevelFragment built on first request
 * from that position's integer list in maps, the game model string and a height. Later requests
 * for the same position return the same instance.
 */
package com.soltara.FruitsLink.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.soltara.FruitsLink.util.GameParams;
import com.soltara.FruitsLink.view.LevelFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 关卡分页适配器，基于FragmentStatePagerAdapter
 */
public class LevelAdapter extends FragmentStatePagerAdapter {

	/**
	 * Page count reported to the pager.
	 */
	private int count;
	/**
	 * Integer lists keyed by page position; a position with no key passes a null list into the
	 * fragment's arguments.
	 */
	private HashMap<Integer, ArrayList<Integer>> maps;
	private SparseArray<LevelFragment> sparseArray = new SparseArray<LevelFragment>();
	private String model;
	private int height;

	public LevelAdapter(FragmentManager fm, int count,
			HashMap<Integer, ArrayList<Integer>> maps, String model, int height) {
		super(fm);
		this.count = count;
		this.maps = maps;
		this.model = model;
		this.height = height;
	}

	@Override
	public Fragment getItem(int position) {
		return getFragment(position);
	}

	@Override
	public int getCount() {
		return count;
	}

	/**
	 * The list is looked up on every call but is read only when a new fragment is created.
	 */
	private LevelFragment getFragment(int pos) {

		LevelFragment fragment = sparseArray.get(pos);
		ArrayList<Integer> list = maps.get(pos);

		// fragments are created once per position and cached
		if (fragment == null) {
			fragment = new LevelFragment();
			Bundle args = new Bundle();
			args.putIntegerArrayList(LevelFragment.DATA_SIZE, list);
			args.putString(GameParams.GAME_MODLE, model);
			args.putInt(LevelFragment.HEIGHT, height);
			fragment.setArguments(args);
			sparseArray.put(pos, fragment);
		}

		return fragment;

	}
}
