package android.support.a.d;

import android.os.Build;

public class a
{
  /**
   * True on a platform above level 23, where f picks its class a.
   */
  public static boolean a()
  {
    return Build.VERSION.SDK_INT > 23;
  }
}
