/*
 * TypeHolder bound to Object, adding no members of its own.
 */
package unnamed;

class ObjectTypeToken54 extends com.google.gson.reflect.TypeToken<Object> {
}
