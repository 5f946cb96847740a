/*
 * TypeToken subclass bound to Object, declaring no members of its own.
 */
package unnamed;

class ObjectHolder extends TypeToken<Object> {
}
