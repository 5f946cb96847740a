/*
 * Gson's TypeToken constructor reads Object from this class's generic superclass.
 */
package unnamed;

class ObjectTypeToken41 extends com.google.gson.reflect.TypeToken<Object>
{
}
