/*
 * Subclasses Gson's TypeToken with Object, so the token's type is read from this class's generic
 * superclass.
 */
package unnamed;

class PlainTypeTaskB extends com.google.gson.reflect.TypeToken<Object> {
}
