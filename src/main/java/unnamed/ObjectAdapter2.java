/*
 * Fixes the TypeToken type argument to Object in a named subclass.
 */
package unnamed;

class ObjectAdapter2 extends TypeToken<Object> {
}
