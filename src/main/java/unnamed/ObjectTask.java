package unnamed;

/**
 * Subclassing with a concrete argument records Object in the generic superclass, where reflection
 * can still read it.
 */
class ObjectTask extends com.google.gson.reflect.TypeToken<Object> {
    ObjectTask() {
    }
}
