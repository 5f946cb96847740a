/*
 * Gson TypeToken subclass that captures Object as its generic type argument.
 */
package unnamed;

class ObjectTokenFirst extends com.google.gson.reflect.TypeToken<Object> {}
