/*
 * Gson TypeToken subclass whose captured type argument is Object.
 */
package unnamed;

class ObjectTypeToken11 extends com.google.gson.reflect.TypeToken<Object> {
}
