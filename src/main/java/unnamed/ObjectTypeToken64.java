/*
 * Captures Object as the type argument of Gson's TypeToken.
 */
package unnamed;

class ObjectTypeToken64 extends com.google.gson.reflect.TypeToken<Object> {}
