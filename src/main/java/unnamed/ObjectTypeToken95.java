/*
 * Binds Gson's TypeToken to Object and adds no members.
 */
package unnamed;

class ObjectTypeToken95
        extends com.google.gson.reflect.TypeToken<Object> {
}
