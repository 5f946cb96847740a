/*
 * Gson TypeToken subclass for Object with a package-private no-argument constructor.
 */
package unnamed;

class ObjectTypeToken63 extends com.google.gson.reflect.TypeToken<Object> {
    ObjectTypeToken63() {
    }
}
