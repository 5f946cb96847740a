/*
 * Gson TypeToken subclass that captures Object as its generic type argument.
 */
package unnamed;

class ObjectTokenSecond extends com.google.gson.reflect.TypeToken<Object> {}
