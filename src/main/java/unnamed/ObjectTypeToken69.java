/*
 * Subclasses Gson's TypeToken so that its type argument is Object.
 */
package unnamed;

class ObjectTypeToken69 extends com.google.gson.reflect.TypeToken<Object> {

}
