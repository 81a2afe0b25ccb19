/*
 * Forwarder that Api19Impl and later levels use for isAttachedToWindow.
 */
package android.support.v4.view;

import android.view.View;

/**
 * Level 19 call.
 */
class ViewCompatKitKat
{
  public static boolean isAttachedToWindow(View view)
  {
    return view.isAttachedToWindow();
  }
}
