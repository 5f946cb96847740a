/*
 * Gson TypeToken subclass that captures Object as its generic type argument.
 */
package unnamed;

class ObjectTokenThird extends com.google.gson.reflect.TypeToken<Object> {}
