/*
 * Fallback attachment check that BaseImpl uses for every platform below level 19.
 */
package android.support.v4.view;

import android.view.View;

/**
 * Below level 19: a view is attached to a window when it has a window token.
 */
class ViewCompatBase
{
  public static boolean isAttachedToWindow(View view)
  {
    return view.getWindowToken() != null;
  }
}
