/*
 * Another TypeToken subclass bound to Object, with no added members.
 */
package unnamed;

class ObjectSource extends com.google.gson.reflect.TypeToken<Object> {
}
