/*
 * Empty subclass that fixes TypeCapture's type argument to Object.
 */
package unnamed;

class ObjectAdapter extends com.google.gson.reflect.TypeToken<Object> {
}
