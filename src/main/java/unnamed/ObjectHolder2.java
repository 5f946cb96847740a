/*
 * Subclass that fixes Object as the type argument of TypeToken.
 */
package unnamed;

class ObjectHolder2 extends com.google.gson.reflect.TypeToken<Object> {
}
