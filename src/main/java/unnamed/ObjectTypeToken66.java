/*
 * A named TypeToken, letting Gson read Object from its superclass.
 */
package unnamed;

class ObjectTypeToken66 extends com.google.gson.reflect.TypeToken<Object> {
}
