/*
 * Subclass that fixes Object as the type argument of TypeToken.
 */
package unnamed;

class ObjectTypeToken56 extends com.google.gson.reflect.TypeToken<Object> {
}
