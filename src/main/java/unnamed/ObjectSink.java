/*
 * Marker subclass that fixes TypeHolder's type parameter to Object.
 */
package unnamed;

class ObjectSink extends com.google.gson.reflect.TypeToken<Object> {
}
