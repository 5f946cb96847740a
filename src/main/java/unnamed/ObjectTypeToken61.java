/*
 * Gson's TypeToken, subclassed so that its captured type is Object.
 */
package unnamed;

class ObjectTypeToken61 extends com.google.gson.reflect.TypeToken<Object> {
}
