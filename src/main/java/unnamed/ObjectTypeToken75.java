/*
 * Marker subclass that fixes TypeHolder's type parameter to Object.
 */
package unnamed;

class ObjectTypeToken75 extends com.google.gson.reflect.TypeToken<Object> {
}
