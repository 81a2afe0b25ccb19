/*
 * Keeps one process-wide set of analytics trackers, one per target, each created the first time it
 * is asked for. initialize must run exactly once before any getInstance call: getInstance throws
 * IllegalStateException before it, and a second initialize throws too. getTracker builds the APP
 * tracker from the app_tracker XML on first request and returns the cached map entry afterwards.
 * All three methods are synchronized, so concurrent callers cannot create a second instance or
 * tracker.
 */
package learn.LinguisticsStudyOfLanguage;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracker manager (one tracker per target)
 */
public final class AnalyticsManager
{

	private static AnalyticsManager instance;

	private final Context context;

	private final Map<TrackerTarget, Tracker> trackers;


	private AnalyticsManager(Context context)
	{
		trackers = new HashMap<TrackerTarget, Tracker>();
		// Only the application context is stored, so the static singleton does not hold on to
		// whichever activity called initialize.
		this.context = context.getApplicationContext();
	}

	public static synchronized AnalyticsManager getInstance()
	{
		if (instance == null)
		{
			throw new IllegalStateException("Call initialize() before getInstance()");
		}
		return instance;
	}

	public static synchronized void initialize(Context context)
	{
		if (instance != null)
		{
			throw new IllegalStateException("Extra call to initialize analytics trackers");
		}
		instance = new AnalyticsManager(context);
	}

	/**
	 * Enum of all available tracker targets
	 */
	public enum TrackerTarget
	{
		APP,
	}

	public synchronized Tracker getTracker(TrackerTarget target)
	{
		if (!trackers.containsKey(target))
		{
			switch (target)
			{
				case APP:
					Tracker t = GoogleAnalytics.getInstance(context)
							.newTracker(R.xml.app_tracker);
					trackers.put(target, t);
					break;
				default:
					throw new IllegalArgumentException(
							"Unhandled analytics target " + target);
			}
		}
		return trackers.get(target);
	}
}
