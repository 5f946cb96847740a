/*
 * Binds TypeHolder to Object and adds no members of its own.
 */
package unnamed;

class ObjectTypeToken77 extends com.google.gson.reflect.TypeToken<Object> {}
