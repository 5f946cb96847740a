package unnamed;

/**
 * Adds no members; only fixes the result type to Object.
 */
class PlaceholderObjectTask extends AbstractListenableFuture<Object> {
}
