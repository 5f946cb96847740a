/*
 * TypeHolder bound to Object, adding no members of its own.
 */
package unnamed;

class ObjectContainer extends TypeHolder<Object> {
}
