/*
 * Binds TypeHolder to Object and adds no members of its own.
 */
package unnamed;

class ObjectQueue2 extends com.google.gson.reflect.TypeToken<Object> {}
