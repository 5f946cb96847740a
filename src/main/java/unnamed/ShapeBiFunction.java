/*
 * BiFunction over java.awt.Shape that takes two shapes and is typed to return a third.
 */
package unnamed;

import java.awt.Shape;
import java.util.function.BiFunction;

public final class ShapeBiFunction implements BiFunction<Shape, Shape, Shape> {
    @Override
    public final Shape apply(final Shape first, final Shape second) {
        throw null;
    }
}
