/*
 * Fixes GenericTypeHolder's type argument to Object and adds no members.
 */
package unnamed;

class ObjectSlot extends GenericTypeHolder<Object> {
}
