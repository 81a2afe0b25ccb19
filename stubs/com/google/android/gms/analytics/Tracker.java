/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics): holds its settings.
 */
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * No send or set methods, unlike the Analytics Tracker.
 */
public class Tracker
{
	private final Map<String, String> settings;

	Tracker(Map<String, String> settings)
	{
		this.settings = settings;
	}
}
