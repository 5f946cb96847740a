/*
 * Gson TypeToken subclass for Object; its constructor only calls super.
 */
package unnamed;

class ObjectTypeToken93 extends com.google.gson.reflect.TypeToken<Object> {
    ObjectTypeToken93() {
        super();
    }
}
