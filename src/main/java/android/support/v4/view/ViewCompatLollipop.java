/*
 * Forwarder that Api21Impl and later levels use for getTransitionName.
 */
package android.support.v4.view;

import android.view.View;

/**
 * Level 21 call.
 */
class ViewCompatLollipop
{
  public static String getTransitionName(View view)
  {
    return view.getTransitionName();
  }
}
