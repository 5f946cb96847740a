/*
 * A further Gson TypeToken subclass; Gson reads Object from its superclass.
 */
package unnamed;

class ObjectTypeTokenSecond extends com.google.gson.reflect.TypeToken<Object> {
}
