package android.support.a.f;

import android.view.View;

/**
 * Level 21 call.
 */
class k
{
  public static String a(View view)
  {
    return view.getTransitionName();
  }
}
