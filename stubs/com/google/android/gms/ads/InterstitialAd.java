// Stand-in for AdMob's InterstitialAd: no ad network is behind it. An ad counts as loaded once
// it was requested, and showing it only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd
{
	private static final String TAG = "InterstitialAd";
	private String adUnitId;
	private boolean loaded = false;

	public InterstitialAd(Context context)
	{
	}
	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}
	public void loadAd(AdRequest request)
	{
		// Loaded at once; AdMob loads asynchronously.
		loaded = true;
		Log.i(TAG, "loadAd " + adUnitId);
	}
	public boolean isLoaded()
	{
		return loaded;
	}
	public void show()
	{
		Log.i(TAG, "show " + adUnitId);
	}
}
