/*
 * Gson type token whose captured type argument is plain Object.
 */
package unnamed;

class ObjectReference extends com.google.gson.reflect.TypeToken<Object> {
}
