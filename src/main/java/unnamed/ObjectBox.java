/*
 * Binds GenericTypeHolder's type argument to Object and declares nothing else.
 */
package unnamed;

class ObjectBox extends com.google.gson.reflect.TypeToken<Object> {
}
