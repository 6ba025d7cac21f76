/*
 * Shows the exit layout and loads an interstitial ad. The ad is shown as soon as it loads, and the
 * activity finishes either when loading fails or after the user closes the ad.
 */
package com.soltara.FruitsLink;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.soltara.FruitsLink.util.AdsIdUtils;

public class ActivityMyExit extends  Activity 
{
	private InterstitialAd interstitialAd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.exit);

	    interstitialAd = new InterstitialAd(this);
	    interstitialAd.setAdUnitId(AdsIdUtils.MY_AD_UNIT_ID);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    interstitialAd.loadAd(adRequest);
	    interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitialAd.show();
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				ExitSystem();//广告失败：直接退出
			}
			@Override
			public void onAdClosed() {
				ExitSystem();//广告结束正常退出
				super.onAdClosed();
			}
		});
	}
	/**
	 * Only finishes this activity; the activities tracked in App's activityList are left open.
	 */
	private void ExitSystem() {
		finish();
    }
}
