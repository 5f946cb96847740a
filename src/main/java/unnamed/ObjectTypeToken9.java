package unnamed;

/**
 * Future type with Object results; it adds no members.
 */
class ObjectTypeToken9 extends AbstractListenableFuture<Object>
{
}
