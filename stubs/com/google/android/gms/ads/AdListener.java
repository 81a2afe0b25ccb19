/*
 * Stand-in for Google Mobile Ads' AdListener (see AdRequest): hears that an ad has loaded.
 */
package com.google.android.gms.ads;

/**
 * Unlike Mobile Ads, it has no onAdFailedToLoad, onAdOpened or onAdClosed.
 */
public abstract class AdListener
{
	public void onAdLoaded()
	{
	}
}
