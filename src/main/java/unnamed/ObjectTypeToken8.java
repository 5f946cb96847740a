/*
 * Gson TypeToken subclass whose captured type is Object.
 */
package unnamed;

class ObjectTypeToken8 extends com.google.gson.reflect.TypeToken<Object> {
	
}
