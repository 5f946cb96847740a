package unnamed;

/**
 * Binds the hw6 type argument to Object and declares no members.
 */
class ObjectAdapter4 extends com.google.gson.reflect.TypeToken<Object>
{
}
