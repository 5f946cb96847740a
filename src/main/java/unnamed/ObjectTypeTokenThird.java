/*
 * A Gson TypeToken over Object, taken from this subclass's generic superclass.
 */
package unnamed;

class ObjectTypeTokenThird extends com.google.gson.reflect.TypeToken<Object> {
}
