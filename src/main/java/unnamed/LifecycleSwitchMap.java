/*
 * Maps each lifecycle event's ordinal to a fixed case number from 1 to 7, so a switch can branch
 * on stable numbers. Any slot left unset stays 0, which matches no case.
 */
package unnamed;

import androidx.lifecycle.Lifecycle.Event;

public abstract class LifecycleSwitchMap {
    // Switch index for each lifecycle event, keyed by the event's ordinal
    public static final int[] EVENT_SWITCH_INDEX;

    static {
        // The array is sized from the enum when the class loads, so every ordinal present has a
        // slot.
        int[] indices = new int[Event.values().length];
        try {
            // Each assignment is guarded on its own. If a constant is missing, NoSuchFieldError is
            // swallowed and only that slot stays 0.
            indices[Event.ON_CREATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            indices[Event.ON_START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            indices[Event.ON_RESUME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            indices[Event.ON_PAUSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            indices[Event.ON_STOP.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            indices[Event.ON_DESTROY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            indices[Event.ON_ANY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        EVENT_SWITCH_INDEX = indices;
    }
}
