/*
 * Captures the generic type Object as a Gson TypeToken subclass.
 */
package unnamed;

class PlaceholderObjectTask extends com.google.gson.reflect.TypeToken<Object> {
}
