/*
 * Subclassing Gson's TypeToken keeps Object readable as its type argument.
 */
package unnamed;

class ObjectTypeToken57 extends com.google.gson.reflect.TypeToken<Object> {}
