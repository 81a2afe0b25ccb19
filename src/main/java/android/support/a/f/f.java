package android.support.a.f;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import java.util.WeakHashMap;

public class f
{
  /**
   * Chosen once in the static block below, and every public method delegates to it, so each call
   * gets the behaviour of the highest level the device reaches.
   */
  static l a;

  // Pick the implementation matching the running platform version.
  static
  {
    int sdk = Build.VERSION.SDK_INT;
    // This check runs before any SDK level test, so when it returns true, class a is used whatever
    // the level.
    if (android.support.a.d.a.a()) a = new a();
    else if (sdk >= 23) a = new k();
    else if (sdk >= 21) a = new j();
    else if (sdk >= 19) a = new i();
    else if (sdk >= 18) a = new h();
    else if (sdk >= 17) a = new g();
    else if (sdk >= 16) a = new Api16Impl();
    else if (sdk >= 15) a = new d();
    else if (sdk >= 14) a = new e();
    else if (sdk >= 11) a = new c();
    else a = new b();
  }

  public static int a(View view)
  {
    return a.a(view);
  }

  public static void a(View view, boolean flag)
  {
    a.a(view, flag);
  }

  public static void a(View view, int value, Paint paint)
  {
    a.a(view, value, paint);
  }

  /**
   * The names cross over here: b forwards to the implementation's c, and c forwards to its b.
   */
  public static String b(View view)
  {
    return a.c(view);
  }

  public static boolean c(View view)
  {
    return a.b(view);
  }

  public static boolean d(View view)
  {
    return a.d(view);
  }

  /**
   * From level 11 on, the int getter and both setters delegate instead of using the defaults in b.
   */
  static
  class c extends b
  {

    @Override
    public int a(View view)
    {
      return android.support.a.f.h.a(view);
    }

    @Override
    public void a(View view, boolean flag)
    {
      android.support.a.f.h.a(view, flag);
    }

    @Override
    public void a(View view, int value, Paint paint)
    {
      android.support.a.f.h.a(view, value, paint);
    }
  }

  static
  class e extends c
  {
    static boolean b = false;
  }

  static
  class d extends e
  {
  }

  /**
   * Overrides only b. Every later level inherits it.
   */
  static
  class Api16Impl extends d
  {

    @Override
    public boolean b(View view)
    {
      return android.support.a.f.i.a(view);
    }
  }

  static
  class g extends Api16Impl
  {
  }

  static
  class h extends g
  {
  }

  static
  class i extends h
  {

    @Override
    public boolean d(View view)
    {
      return android.support.a.f.j.a(view);
    }
  }

  static
  class j extends i
  {

    @Override
    public String c(View view)
    {
      return android.support.a.f.k.a(view);
    }
  }

  static
  class k extends j
  {
  }

  /**
   * Adds nothing over k, so selecting it behaves exactly like the level 23 choice.
   */
  static
  class a extends k
  {
  }

  /**
   * Base of the chain. The int getter returns 0, c returns null, b returns true and both setters
   * do nothing, so below level 11 those calls have no effect.
   */
  static
  class b
    implements l
  {
    WeakHashMap<View, Object> a = null;

    @Override
    public int a(View view)
    {
      return 0;
    }

    @Override
    public String c(View view)
    {
      return null;
    }

    @Override
    public boolean b(View view)
    {
      return true;
    }

    @Override
    public boolean d(View view)
    {
      return android.support.a.f.g.a(view);
    }

    @Override
    public void a(View view, boolean flag)
    {
    }

    @Override
    public void a(View view, int value, Paint paint)
    {
    }
  }

  static abstract interface l
  {

    public abstract int a(View view);

    public abstract String c(View view);

    public abstract boolean b(View view);

    public abstract boolean d(View view);

    public abstract void a(View view, boolean flag);

    public abstract void a(View view, int value, Paint paint);
  }
}
