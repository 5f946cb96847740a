package unnamed;

/**
 * Fixes GenericBase's type parameter to Object and adds nothing else.
 */
class ObjectBase extends com.google.gson.reflect.TypeToken<Object> {
}
