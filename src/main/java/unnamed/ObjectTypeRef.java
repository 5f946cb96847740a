package unnamed;

/**
 * Subclass fixing TypeToken's type argument to Object.
 */
class ObjectTypeRef extends com.google.gson.reflect.TypeToken<Object> {
}
