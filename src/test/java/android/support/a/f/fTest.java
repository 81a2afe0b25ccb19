package android.support.a.f;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class fTest
{
  @Test
  public void eachCallReachesTheViewOnThisPlatform()
  {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    View view = new View(activity);
    ImageView image = new ImageView(activity);

    f.a(view, View.LAYER_TYPE_SOFTWARE, null);
    assertEquals(View.LAYER_TYPE_SOFTWARE, f.a(view));
    f.a(view, true);
    assertTrue(view.isActivated());
    view.setTransitionName("term");
    assertEquals("term", f.b(view));
    assertTrue(f.c(view));
    assertFalse(f.c(image));

    assertFalse(f.d(view));
    FrameLayout content = new FrameLayout(activity);
    activity.setContentView(content);
    content.addView(view);
    assertTrue(f.d(view));
  }
}
