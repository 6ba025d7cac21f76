/*
 * Stand-in for the ad service's listener (the ad service is not rebuilt here): only the
 * callbacks that the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
