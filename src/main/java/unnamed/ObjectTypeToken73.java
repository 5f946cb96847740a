/*
 * An empty Gson TypeToken subclass whose captured type is Object.
 */
package unnamed;

class ObjectTypeToken73 extends com.google.gson.reflect.TypeToken<Object> {

}
