/*
 * Reports whether the running platform is above level 23, for ViewCompat's choice of
 * implementation.
 */
package android.support.v4.os;

import android.os.Build;

public class BuildCompat
{
  /**
   * True on a platform above level 23, where ViewCompat picks its Api24Impl.
   */
  public static boolean isAtLeastN()
  {
    return Build.VERSION.SDK_INT > 23;
  }
}
