/*
 * A Gson TypeToken subclass whose generic supertype captures Object.
 */
package unnamed;

class ObjectTypeTokenAlt extends com.google.gson.reflect.TypeToken<Object> {
}
