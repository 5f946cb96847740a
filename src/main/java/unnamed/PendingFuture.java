package unnamed;

class PendingFuture extends AbstractListenableFuture<Object> {}
