/*
 * Exposes FocusRingDrawable's k field as an animatable float property and invalidates the drawable
 * on each set, so an animator redraws it every frame.
 */
package unnamed;

import android.util.FloatProperty;

import com.google.android.material.focus.FocusRingDrawable;

public final class FocusRingProperty extends FloatProperty {
  @Override
  public final Object get(Object obj) {
    return ((FocusRingDrawable) obj).k;
  }

  @Override
  public final void setValue(Object obj, float value) {
    FocusRingDrawable drawable = (FocusRingDrawable) obj;
    drawable.k = value;
    drawable.invalidateSelf();
  }

  public FocusRingProperty(String name) {
    super(name);
  }
}
