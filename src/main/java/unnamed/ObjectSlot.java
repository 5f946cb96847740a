/*
 * Fixes GenericTypeHolder's type argument to Object and adds no members.
 */
package unnamed;

class ObjectSlot extends com.google.gson.reflect.TypeToken<Object> {
}
