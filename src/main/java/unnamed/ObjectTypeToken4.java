package unnamed;

/**
 * Empty subclass; its only content is the type argument Object for TypeToken.
 */
class ObjectTypeToken4 extends com.google.gson.reflect.TypeToken<Object>
{
}
