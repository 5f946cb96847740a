/*
 * Fixes Object as the captured type of a Gson TypeToken.
 */
package unnamed;

class ObjectTypeToken74 extends com.google.gson.reflect.TypeToken<Object> {

}
