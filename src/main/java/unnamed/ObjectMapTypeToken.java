/*
 * Subclasses Gson's TypeToken with Object as its captured type argument.
 */
package unnamed;

class ObjectMapTypeToken extends com.google.gson.reflect.TypeToken<Object> {}
