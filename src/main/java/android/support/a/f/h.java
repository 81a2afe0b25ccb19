package android.support.a.f;

import android.graphics.Paint;
import android.view.View;

/**
 * Level 11 calls.
 */
class h
{
  public static int a(View view)
  {
    return view.getLayerType();
  }

  public static void a(View view, boolean flag)
  {
    view.setActivated(flag);
  }

  public static void a(View view, int value, Paint paint)
  {
    view.setLayerType(value, paint);
  }
}
