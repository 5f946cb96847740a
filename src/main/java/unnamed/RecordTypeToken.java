package unnamed;

/**
 * Empty subclass that fixes the future's result type to Item.
 */
class RecordTypeToken extends AbstractListenableFuture<Item> {
}
