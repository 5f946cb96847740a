/*
 * Fixes the type parameter of TypeToken to Object and adds no members of its own.
 */
package unnamed;

class ObjectTypeHelper extends com.google.gson.reflect.TypeToken<Object> {
}
