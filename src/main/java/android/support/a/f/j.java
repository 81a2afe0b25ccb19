package android.support.a.f;

import android.view.View;

/**
 * Level 19 call.
 */
class j
{
  public static boolean a(View view)
  {
    return view.isAttachedToWindow();
  }
}
