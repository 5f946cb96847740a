/*
 * Fixes the TypeToken type parameter to Object through an empty subclass.
 */
package unnamed;

class ObjectTypeToken extends com.google.gson.reflect.TypeToken<Object> {}
