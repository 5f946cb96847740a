package unnamed;

/**
 * Binds GenericTypeHolder to Object and adds no members of its own.
 */
class ObjectAdapter5 extends com.google.gson.reflect.TypeToken<Object>
{
}
