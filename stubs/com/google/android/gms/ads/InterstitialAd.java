/*
 * Stand-in for Google Mobile Ads' InterstitialAd (see AdRequest). It serves no real ad: loadAd
 * loads a blank one a moment later on the main thread, as a load over the network takes time;
 * then isLoaded is true and the listener set by then hears onAdLoaded. show() only logs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd
{
	static final long LOAD_DELAY_MS = 500;

	private final Context context;
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded = false;

	public InterstitialAd(Context context)
	{
		this.context = context;
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	/**
	 * The request is ignored, and loading never fails, unlike Mobile Ads, which can report
	 * onAdFailedToLoad.
	 */
	public void loadAd(AdRequest request)
	{
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			public void run()
			{
				loaded = true;
				if (adListener != null)
					adListener.onAdLoaded();
			}
		}, LOAD_DELAY_MS);
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		Log.i("InterstitialAd", "blank ad " + adUnitId + " shown in " + context.getPackageName());
	}
}
