/*
 * Gson TypeToken subclass whose captured type argument is Object.
 */
package unnamed;

class PlainObjectHolder extends com.google.gson.reflect.TypeToken<Object> {
}
