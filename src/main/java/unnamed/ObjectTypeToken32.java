/*
 * Gson TypeToken subclass that fixes Object as its type argument.
 */
package unnamed;

class ObjectTypeToken32 extends com.google.gson.reflect.TypeToken<Object> {
}
