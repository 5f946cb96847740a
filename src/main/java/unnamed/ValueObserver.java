package unnamed;

import androidx.lifecycle.Observer;

/**
 * An observer of a changing value, usable wherever an AndroidX {@link Observer} is expected.
 * Implementers override whichever of the three hooks suits them; each default hands the value
 * on to the next: onChanged, then onValueChanged, then accept.
 */
public interface ValueObserver extends Observer<Object> {

    @Override
    default void onChanged(Object value) {
        onValueChanged(value);
    }

    default void onValueChanged(Object value) {
        accept(value);
    }

    default void accept(Object value) {
    }
}
