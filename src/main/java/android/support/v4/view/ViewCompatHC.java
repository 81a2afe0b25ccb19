/*
 * Forwards the layer type and activation calls to the View; Api11Impl and every later level reach
 * these.
 */
package android.support.v4.view;

import android.graphics.Paint;
import android.view.View;

/**
 * Level 11 calls.
 */
class ViewCompatHC
{
  public static int getLayerType(View view)
  {
    return view.getLayerType();
  }

  public static void setActivated(View view, boolean activated)
  {
    view.setActivated(activated);
  }

  public static void setLayerType(View view, int layerType, Paint paint)
  {
    view.setLayerType(layerType, paint);
  }
}
