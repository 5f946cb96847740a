package unnamed;

/** Delegates to a wrapped object. */
public final class DelegatingWrapper extends EncodableObject implements EncodableChoice {

  public EncodableObject delegate;

  @Override
  public final PrimitiveObject toPrimitive() {
    return delegate.toPrimitive();
  }
}
