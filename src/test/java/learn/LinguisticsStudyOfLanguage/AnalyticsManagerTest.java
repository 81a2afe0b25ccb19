/*
 * Checks AnalyticsManager's one-time setup: getInstance fails before initialize, the app tracker
 * is created once and then returned again, and a second initialize fails with a fixed message.
 */
package learn.LinguisticsStudyOfLanguage;

import static org.junit.Assert.*;

import com.google.android.gms.analytics.Tracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest
{
	@After
	public void forgetTheManager() throws Exception
	{
		// The private static instance is cleared after each test, so the next test again starts
		// with no manager and its first assertion can hold.
		java.lang.reflect.Field instance = AnalyticsManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void initializeOnceThenTheAppTrackerIsMadeOnceAndKept()
	{
		assertThrows(IllegalStateException.class, AnalyticsManager::getInstance);
		AnalyticsManager.initialize(RuntimeEnvironment.getApplication());
		Tracker tracker = AnalyticsManager.getInstance().getTracker(AnalyticsManager.TrackerTarget.APP);
		assertNotNull(tracker);
		assertSame(tracker, AnalyticsManager.getInstance().getTracker(AnalyticsManager.TrackerTarget.APP));
		assertEquals("Extra call to initialize analytics trackers", assertThrows(IllegalStateException.class,
				() -> AnalyticsManager.initialize(RuntimeEnvironment.getApplication())).getMessage());
	}
}
