/*
 * TypeHolder bound to Object, adding no members of its own.
 */
package unnamed;

class ObjectContainer extends com.google.gson.reflect.TypeToken<Object> {
}
