package unnamed;

/**
 * Empty subclass; its only content is the type argument Object for hw6.
 */
class ObjectTypeToken4 extends com.google.gson.reflect.TypeToken<Object>
{
}
