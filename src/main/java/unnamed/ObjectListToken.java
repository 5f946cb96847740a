/*
 * Gson type token whose captured type is plain Object.
 */
package unnamed;

class ObjectListToken extends com.google.gson.reflect.TypeToken<Object> {
}
