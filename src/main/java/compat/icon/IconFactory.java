package compat.icon;

import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

import java.lang.reflect.Method;

public final class IconFactory {

  /**
   * Returns null when any reflective step throws, for example when Icon or createWithBitmap is
   * unavailable. Callers must handle null.
   */
  public static Icon createIcon(Bitmap bitmap) {
    try {
      Class<?> iconClass = Class.forName("android.graphics.drawable.Icon");
      Method method =
          iconClass.getMethod("createWithBitmap", Bitmap.class);
      
      // Static factory, so no receiver is passed
      return (Icon) method.invoke(null, bitmap);
      
    } catch (Exception e) {
      // Reflection failed; fall through to null
    }
    return null;
  }
}
