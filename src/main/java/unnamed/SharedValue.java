package unnamed;

/** The stateless token object that Holder and SharedValueProvider share as one instance. */
public final class SharedValue {
}
