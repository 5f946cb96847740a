/*
 * Captures the plain Object type as a Gson TypeToken.
 */
package unnamed;

class ObjectTypeToken10 extends com.google.gson.reflect.TypeToken<Object> {
}
