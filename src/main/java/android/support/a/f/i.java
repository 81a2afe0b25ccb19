package android.support.a.f;

import android.view.View;

/**
 * Level 16 call.
 */
class i
{
  public static boolean a(View view)
  {
    return view.hasOverlappingRendering();
  }
}
