/*
 * Subclasses Gson's TypeToken with Object as its type argument, adding nothing.
 */
package unnamed;

class ObjectTypeToken85 extends com.google.gson.reflect.TypeToken<Object> {}
