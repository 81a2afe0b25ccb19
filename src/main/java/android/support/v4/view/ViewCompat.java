/*
 * Gives callers one static entry point for six View calls that need newer platform levels. A
 * static block picks one implementation from a chain of subclasses, BaseImpl up to Api24Impl,
 * where each level overrides only the calls its level adds and inherits the rest. The public
 * methods just forward to that single instance. What a caller gets therefore depends only on the
 * device level when the class loads, never on the view passed in.
 */
package android.support.v4.view;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import java.util.WeakHashMap;

public class ViewCompat
{
  /**
   * Chosen once in the static block below, and every public method delegates to it, so each call
   * gets the behaviour of the highest level the device reaches.
   */
  static ViewCompatImpl IMPL;

  // Pick the implementation matching the running platform version.
  static
  {
    int sdk = Build.VERSION.SDK_INT;
    // This check runs before any SDK level test, so when it returns true, Api24Impl is used
    // whatever the level.
    if (android.support.v4.os.BuildCompat.isAtLeastN()) IMPL = new Api24Impl();
    else if (sdk >= 23) IMPL = new Api23Impl();
    else if (sdk >= 21) IMPL = new Api21Impl();
    else if (sdk >= 19) IMPL = new Api19Impl();
    else if (sdk >= 18) IMPL = new Api18Impl();
    else if (sdk >= 17) IMPL = new Api17Impl();
    else if (sdk >= 16) IMPL = new Api16Impl();
    else if (sdk >= 15) IMPL = new Api15Impl();
    else if (sdk >= 14) IMPL = new Api14Impl();
    else if (sdk >= 11) IMPL = new Api11Impl();
    else IMPL = new BaseImpl();
  }

  /**
   * Returns 0 below level 11, where BaseImpl answers; from level 11 on it is the view's own layer
   * type.
   */
  public static int getLayerType(View view)
  {
    return IMPL.getLayerType(view);
  }

  /**
   * Has no effect below level 11.
   */
  public static void setActivated(View view, boolean activated)
  {
    IMPL.setActivated(view, activated);
  }

  /**
   * Below level 11 the type and paint are dropped, so a later getLayerType still returns 0.
   */
  public static void setLayerType(View view, int layerType, Paint paint)
  {
    IMPL.setLayerType(view, layerType, paint);
  }

  /**
   * Null below level 21; from level 21 on it is the view's own transition name, which may also be
   * null.
   */
  public static String getTransitionName(View view)
  {
    return IMPL.getTransitionName(view);
  }

  /**
   * True for every view below level 16; from there the view decides, so an ImageView may report
   * false.
   */
  public static boolean hasOverlappingRendering(View view)
  {
    return IMPL.hasOverlappingRendering(view);
  }

  /**
   * Below level 19 this is the window-token test in ViewCompatBase; from 19 on it is the view's
   * own answer.
   */
  public static boolean isAttachedToWindow(View view)
  {
    return IMPL.isAttachedToWindow(view);
  }

  /**
   * From level 11 on, the layer type getter and both setters delegate instead of using the
   * defaults in BaseImpl.
   */
  static
  class Api11Impl extends BaseImpl
  {

    @Override
    public int getLayerType(View view)
    {
      return ViewCompatHC.getLayerType(view);
    }

    @Override
    public void setActivated(View view, boolean activated)
    {
      ViewCompatHC.setActivated(view, activated);
    }

    @Override
    public void setLayerType(View view, int layerType, Paint paint)
    {
      ViewCompatHC.setLayerType(view, layerType, paint);
    }
  }

  static
  class Api14Impl extends Api11Impl
  {
    static boolean b = false;
  }

  /**
   * Adds nothing, so level 15 behaves as level 14, and both behave as level 11.
   */
  static
  class Api15Impl extends Api14Impl
  {
  }

  /**
   * Overrides only hasOverlappingRendering. Every later level inherits it.
   */
  static
  class Api16Impl extends Api15Impl
  {

    @Override
    public boolean hasOverlappingRendering(View view)
    {
      return ViewCompatJB.hasOverlappingRendering(view);
    }
  }

  /**
   * Empty levels such as this one keep the chain unbroken, so each level keeps everything below
   * it.
   */
  static
  class Api17Impl extends Api16Impl
  {
  }

  static
  class Api18Impl extends Api17Impl
  {
  }

  static
  class Api19Impl extends Api18Impl
  {

    @Override
    public boolean isAttachedToWindow(View view)
    {
      return ViewCompatKitKat.isAttachedToWindow(view);
    }
  }

  /**
   * Adds getTransitionName, so from level 21 on all six calls reach the real view methods.
   */
  static
  class Api21Impl extends Api19Impl
  {

    @Override
    public String getTransitionName(View view)
    {
      return ViewCompatLollipop.getTransitionName(view);
    }
  }

  static
  class Api23Impl extends Api21Impl
  {
  }

  /**
   * Adds nothing over Api23Impl, so selecting it behaves exactly like the level 23 choice.
   */
  static
  class Api24Impl extends Api23Impl
  {
  }

  /**
   * Base of the chain. The layer type getter returns 0, getTransitionName returns null,
   * hasOverlappingRendering returns true and both setters do nothing, so below level 11 those
   * calls have no effect.
   */
  static
  class BaseImpl
    implements ViewCompatImpl
  {
    WeakHashMap<View, Object> a = null;

    @Override
    public int getLayerType(View view)
    {
      return 0;
    }

    @Override
    public String getTransitionName(View view)
    {
      return null;
    }

    @Override
    public boolean hasOverlappingRendering(View view)
    {
      return true;
    }

    @Override
    public boolean isAttachedToWindow(View view)
    {
      // The only BaseImpl default that still consults the view.
      return ViewCompatBase.isAttachedToWindow(view);
    }

    @Override
    public void setActivated(View view, boolean activated)
    {
    }

    @Override
    public void setLayerType(View view, int layerType, Paint paint)
    {
    }
  }

  /**
   * The six calls every level must answer; BaseImpl gives a default for each, so subclasses
   * override only what they change.
   */
  interface ViewCompatImpl
  {

    int getLayerType(View view);

    String getTransitionName(View view);

    boolean hasOverlappingRendering(View view);

    boolean isAttachedToWindow(View view);

    void setActivated(View view, boolean activated);

    void setLayerType(View view, int layerType, Paint paint);
  }
}
