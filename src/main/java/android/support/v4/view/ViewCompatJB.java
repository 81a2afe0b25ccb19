/*
 * Forwarder that Api16Impl and every later level use for hasOverlappingRendering.
 */
package android.support.v4.view;

import android.view.View;

/**
 * Level 16 call.
 */
class ViewCompatJB
{
  public static boolean hasOverlappingRendering(View view)
  {
    return view.hasOverlappingRendering();
  }
}
