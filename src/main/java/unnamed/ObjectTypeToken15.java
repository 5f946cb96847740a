package unnamed;

/**
 * The subclass records Object as TypeToken's type argument in its class file, where reflection can read
 * it.
 */
class ObjectTypeToken15 extends com.google.gson.reflect.TypeToken<Object> {ObjectTypeToken15() {}}
