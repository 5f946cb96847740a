package unnamed;

/**
 * Concrete WrapperBase that only passes a ProtoMessage2 to the base constructor.
 */
public final class BoundWrapper extends WrapperBase {
  public BoundWrapper (ProtoMessage2 proto) {
    super(proto);
  }
}
