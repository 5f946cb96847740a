/*
 * Gson TypeToken subclass for Object, with a package-private empty constructor.
 */
package unnamed;

class ObjectTypeToken89 extends com.google.gson.reflect.TypeToken<Object> {
    ObjectTypeToken89() {
    }

}
