package unnamed;

/**
 * Subclass fixing hw6's type argument to Object.
 */
class ObjectTypeRef extends com.google.gson.reflect.TypeToken<Object> {
}
