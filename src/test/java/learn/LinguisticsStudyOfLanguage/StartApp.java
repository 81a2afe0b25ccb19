/*
 * Reads the screen through AppTestSupport.startApp and AppTestSupport.row, then prints the status
 * line and one line per list row. It asserts nothing, so it passes whatever the screen shows.
 */
package learn.LinguisticsStudyOfLanguage;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in the Robolectric host as the launcher does, lets the first start's dictionary
 * load end and prints what the main screen shows. Not part of the suite: the README's start
 * command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		LinguisticsStudyOfLanguage main = AppTestSupport.startApp().get();
		System.out.println(((TextView) main.findViewById(R.id.text)).getText());
		ListView list = main.findViewById(R.id.list);
		for (int position = 0; position < list.getAdapter().getCount(); position++)
		{
			View row = AppTestSupport.row(list, position);
			// Rows are numbered from 1 in a two-character field. For example, position 0 prints "
			// 1. Topic 1: Phonetics - " followed by its definition, and disabled rows gain the
			// locked marker.
			System.out.println(String.format("%2d. %s - %s%s", position + 1,
					((TextView) row.findViewById(R.id.word)).getText(),
					((TextView) row.findViewById(R.id.definition)).getText(),
					row.isEnabled() ? "" : "  [greyed, locked]"));
		}
	}
}
