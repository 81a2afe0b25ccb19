/*
 * Stand-in for Google Analytics' GoogleAnalytics (no registry here serves that library, and the
 * analytics service is not rebuilt): one instance per application, making trackers from their
 * settings resources. Nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * None of the library's opt-out, dispatch or activity-report methods exist here, only getInstance
 * and newTracker.
 */
public final class GoogleAnalytics
{
	private static GoogleAnalytics instance;

	private final Context context;

	private GoogleAnalytics(Context context)
	{
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application)
			instance = new GoogleAnalytics(application);
		return instance;
	}

	/**
	 * A tracker with the settings (string and bool entries by name) of the given XML resource.
	 */
	public Tracker newTracker(int configResId)
	{
		Map<String, String> settings = new HashMap<String, String>();
		XmlResourceParser parser = context.getResources().getXml(configResId);
		try
		{
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event == XmlPullParser.START_TAG && parser.getAttributeValue(null, "name") != null)
				{
					String name = parser.getAttributeValue(null, "name");
					settings.put(name, parser.nextText().trim());
				}
			}
		}
		catch (XmlPullParserException | IOException e)
		{
			throw new IllegalArgumentException("Bad tracker settings resource " + configResId, e);
		}
		finally
		{
			parser.close();
		}
		return new Tracker(settings);
	}
}
