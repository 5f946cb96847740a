/*
 * Empty Gson TypeToken subclass whose captured type argument is Object.
 */
package unnamed;

class PlaceholderTaskA extends com.google.gson.reflect.TypeToken<Object> {
}
