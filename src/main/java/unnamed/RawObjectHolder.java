/*
 * Another Gson TypeToken subclass capturing Object as its type argument.
 */
package unnamed;

class RawObjectHolder extends com.google.gson.reflect.TypeToken<Object> {
}
