/*
 * Subclassing Gson's TypeToken captures Object as its type argument.
 */
package unnamed;

class ObjectTypeToken33 extends com.google.gson.reflect.TypeToken<Object> {
}
