/*
 * Empty subclass that fixes TypeCapture's type argument to Object.
 */
package unnamed;

class ObjectTypeToken36 extends com.google.gson.reflect.TypeToken<Object> {
}
