/*
 * A named TypeToken subclass, so Gson can recover its Object argument.
 */
package unnamed;

class ObjectTypeToken42 extends com.google.gson.reflect.TypeToken<Object> {
}
