package android.support.a.f;

import android.view.View;

/**
 * Below level 19: a view is attached to a window when it has a window token.
 */
class g
{
  public static boolean a(View view)
  {
    return view.getWindowToken() != null;
  }
}
