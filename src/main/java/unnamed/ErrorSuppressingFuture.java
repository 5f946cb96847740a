/*
 * BaseFuture variant whose handleError returns false for every error it receives; the constructor
 * only forwards to the base class.
 */
package unnamed;

public final class ErrorSuppressingFuture extends BaseFuture {

  @Override
  public final boolean handleError(Throwable error) {
    return false;
  }

  public ErrorSuppressingFuture(Continuation2 resolver, ResourceScope causeResolver) {
    super(resolver, causeResolver);
  }
}
