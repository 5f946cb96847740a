package unnamed;

/**
 * A TypeHolder fixed to Object that adds no members.
 */
class ObjectPromise extends TypeHolder<Object> {
}
