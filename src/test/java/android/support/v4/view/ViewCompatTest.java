/*
 * Checks on the Robolectric platform that each ViewCompat call reaches the real view method, which
 * holds only when the chosen implementation is Api21Impl or later.
 */
package android.support.v4.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewCompatTest
{
  @Test
  public void eachCallReachesTheViewOnThisPlatform()
  {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    View view = new View(activity);
    ImageView image = new ImageView(activity);

    ViewCompat.setLayerType(view, View.LAYER_TYPE_SOFTWARE, null);
    assertEquals(View.LAYER_TYPE_SOFTWARE, ViewCompat.getLayerType(view));
    ViewCompat.setActivated(view, true);
    assertTrue(view.isActivated());
    view.setTransitionName("term");
    assertEquals("term", ViewCompat.getTransitionName(view));
    // The ImageView assertion would fail if BaseImpl's constant true were answering, so together
    // the two lines prove the call reaches the view.
    assertTrue(ViewCompat.hasOverlappingRendering(view));
    assertFalse(ViewCompat.hasOverlappingRendering(image));

    assertFalse(ViewCompat.isAttachedToWindow(view));
    activity.setContentView(view);
    assertTrue(ViewCompat.isAttachedToWindow(view));
  }
}
