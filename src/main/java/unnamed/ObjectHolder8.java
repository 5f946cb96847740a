package unnamed;

/**
 * Fixes the holder's type argument to Object and adds no members.
 */
class ObjectHolder8 extends GenericTypeHolder<Object>{}
