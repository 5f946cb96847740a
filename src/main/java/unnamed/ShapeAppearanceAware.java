package unnamed;

import com.google.android.material.shape.ShapeAppearanceModel;

/** A class that can receive a {@link ShapeAppearanceModel}. */
public interface ShapeAppearanceAware {

  /**
   * Gives this object the shape appearance model it should use.
   */
  void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel);
}
