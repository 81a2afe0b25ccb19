/*
 * Keeps a launch counter and a stop flag in private preferences, and trackLaunch shows the rating
 * dialog once the counter reaches the limit. The two buttons change that same state: one sets the
 * flag and opens the store, the other sets the counter back to zero.
 */
package learn.LinguisticsStudyOfLanguage.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import learn.LinguisticsStudyOfLanguage.R;

/**
 * Counts the launches of a screen and, once LAUNCHES_UNTIL_PROMPT is reached, asks whether to
 * rate the app. Rate ends the asking; Later asks again after as many launches more.
 */
public class AppRater
{
	static final int LAUNCHES_UNTIL_PROMPT = 5;
	static final String PREFS_NAME = "apprater";
	static final String KEY_LAUNCH_COUNT = "launch_count";
	static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";

	public static void trackLaunch(final Context context)
	{
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Once the flag is set, launches are no longer counted.
		if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false))
			return;

		// The count is saved before the check, so the fifth call stores 5 and prompts. Only a
		// button resets the counter, so a dialog closed any other way prompts again on every later
		// launch.
		int launchCount = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
		prefs.edit().putInt(KEY_LAUNCH_COUNT, launchCount).apply();
		if (launchCount < LAUNCHES_UNTIL_PROMPT)
			return;

		new AlertDialog.Builder(context)
				.setTitle(R.string.rate_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
						openStorePage(context);
					}
				})
				.setNegativeButton(R.string.rate_later, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// With the counter at zero, the next prompt comes on the fifth launch
						// after this one.
						prefs.edit().putInt(KEY_LAUNCH_COUNT, 0).apply();
					}
				})
				.show();
	}

	private static void openStorePage(Context context)
	{
		// Tries the store app's link first.
		Intent goToMarket = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName()));
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try
		{
			context.startActivity(goToMarket);
		}
		catch (ActivityNotFoundException e)
		{
			// Opens the store's web page instead when no app handles the market link, which is the
			// setup AppTestSupport.onlyABrowser arranges.
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
		}
	}
}
