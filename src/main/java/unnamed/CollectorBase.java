/*
 * Gives a package-private Gson TypeToken subclass fixed to the Object type.
 */
package unnamed;

class CollectorBase extends com.google.gson.reflect.TypeToken<Object> {}
