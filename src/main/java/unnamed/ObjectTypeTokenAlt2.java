/*
 * Another Gson TypeToken subclass whose captured type is Object.
 */
package unnamed;

class ObjectTypeTokenAlt2 extends com.google.gson.reflect.TypeToken<Object> {
	
}
