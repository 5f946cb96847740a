package unnamed;

/**
 * Binds the hw6 type argument to Object and declares no members.
 */
class ObjectAdapter4 extends hw6<Object>
{
}
