package unnamed;

/**
 * Binds the TypeToken type argument to Object and declares no members.
 */
class ObjectTypeToken39 extends com.google.gson.reflect.TypeToken<Object>
{
}
