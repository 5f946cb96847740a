package unnamed;

/**
 * Empty subclass; its only content is the type argument Object for hw6.
 */
class ObjectTypeToken4 extends hw6<Object>
{
}
