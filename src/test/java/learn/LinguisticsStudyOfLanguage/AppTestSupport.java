/*
 * Drives the app in Robolectric tests: it builds the launcher activity, runs the main looper by
 * hand and waits for the dictionary loader thread, then clicks list rows and inspects speech,
 * dialogs and started activities through shadows. The load needs its steps in order: idling runs
 * the post that starts the loader thread, and a second idle after the join delivers the loader's
 * own completion post.
 */
package learn.LinguisticsStudyOfLanguage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.List;

/** Starts the app as the launcher does and acts on its screens as a user would. */
final class AppTestSupport
{
	static Context context()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Creates the launcher activity as the launcher starts it; the dictionary is not loaded yet. */
	static ActivityController<LinguisticsStudyOfLanguage> launch()
	{
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		return Robolectric.buildActivity(LinguisticsStudyOfLanguage.class, intent).create();
	}

	/** Starts the app and lets the first start's dictionary load end. */
	static ActivityController<LinguisticsStudyOfLanguage> startApp()
	{
		ActivityController<LinguisticsStudyOfLanguage> controller = launch().start().postCreate(null).resume().visible();
		finishLoading();
		return controller;
	}

	/** Lets the loader start, waits for it, then runs what it posted to the main thread. */
	static void finishLoading()
	{
		idle();
		// Finds the loader by the thread name DictionaryDatabase gives it; when the table already
		// existed no such thread runs, and the loop waits for nothing.
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if ("DictionaryLoader".equals(thread.getName()))
			{
				try
				{
					// Waits at most 30000 ms for each loader thread.
					thread.join(30000);
				}
				catch (InterruptedException e)
				{
					throw new AssertionError(e);
				}
			}
		}
		// Runs the loader's completion post, which clears the loading flag and dismisses the
		// progress dialog.
		idle();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lays the list out, so that its rows are drawn, and returns the row at this position. */
	static View row(ListView list, int position)
	{
		// An exact size 20000 pixels tall lets the list lay out many rows at once, so distant
		// positions have views; a position still off screen gives null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Clicks the row of the main list and starts the screen that it opened, or returns null. */
	static <T extends Activity> T open(Activity from, ListView list, int position, Class<T> screen)
	{
		// Passes the adapter's item id, so listeners see the same id a real click would report.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		// Taking the next started intent also removes it, so a second call sees only later starts.
		Intent started = shadowOf(from).getNextStartedActivity();
		if (started == null)
			return null;
		if (!started.getComponent().getClassName().equals(screen.getName()))
			throw new AssertionError("opened " + started.getComponent());
		// The screen is built from the very intent the click produced, so its extras reach it.
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	static TopicActivity openTopic(int position)
	{
		LinguisticsStudyOfLanguage main = startApp().get();
		return open(main, (ListView) main.findViewById(R.id.list), position, TopicActivity.class);
	}

	static ShadowTextToSpeech speech()
	{
		// Returns the most recently created engine, so calls must come after the screen under test
		// has made its own.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return shadowOf(tts);
	}

	/** A value that the speech engine was last given (pitch and rate in hundredths). */
	static int engineParam(String key) throws ReflectiveOperationException
	{
		java.lang.reflect.Field params = TextToSpeech.class.getDeclaredField("mParams");
		params.setAccessible(true);
		// getInt gives 0 for a key the engine was never given.
		return ((Bundle) params.get(ShadowTextToSpeech.getLastTextToSpeechInstance())).getInt(key);
	}

	static List<String> spoken()
	{
		return speech().getSpokenTextList();
	}

	static AlertDialog latestAlert()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static CharSequence message()
	{
		return shadowOf(latestAlert()).getMessage();
	}

	/** Only a browser is installed, for this page: a market link finds no app. */
	static void onlyABrowser(String page)
	{
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
		// With activity checking on, a start that nothing resolves throws
		// ActivityNotFoundException, which sends AppRater to its web fallback.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	static void press(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		// Idling runs whatever the click posted before the test looks again.
		idle();
	}
}
