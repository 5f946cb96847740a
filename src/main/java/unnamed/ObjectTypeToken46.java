/*
 * Gson reads Object from the superclass type argument of this token.
 */
package unnamed;

class ObjectTypeToken46 extends com.google.gson.reflect.TypeToken<Object> {
}
