/*
 * Stand-in for Google Mobile Ads' AdRequest (no registry here serves that library, and an ad
 * service is not rebuilt). A request carries nothing: the stand-in serves no real ads.
 */
package com.google.android.gms.ads;

public final class AdRequest
{
	private AdRequest()
	{
	}

	/**
	 * Only build() is offered, unlike the Mobile Ads builder with addKeyword and others.
	 */
	public static final class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
