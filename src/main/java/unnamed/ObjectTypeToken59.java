package unnamed;

/**
 * Binds TypeToken to Object and adds no members of its own.
 */
class ObjectTypeToken59 extends com.google.gson.reflect.TypeToken<Object> {

}
