package unnamed;

import java.security.spec.ECPoint;

/** Public key holding its parameters, point, encoding and priority. */
public final class PublicKeyParams extends AsymmetricKey {
  public final EcKeyParameters parameters;
  public final ECPoint publicPoint;
  public final EncodedBytes encoding;
  public final Integer priority;

  /**
   * Stores every argument as given without checks; the boxed priority may therefore be null.
   */
  public PublicKeyParams(
      EcKeyParameters parameters, ECPoint publicPoint, EncodedBytes encoding, Integer priority) {
    this.parameters = parameters;
    this.publicPoint = publicPoint;
    this.encoding = encoding;
    this.priority = priority;
  }

  /** @return the parameters of the key. */
  @Override
  public KeyParameters getParameters() {
    // Returns the EC parameters through the general KeyParameters type.
    return parameters;
  }

  /** @return the encoding. */
  @Override
  public EncodedBytes getEncoding() {
    return encoding;
  }

  /** @return the priority. */
  @Override
  public Integer getPriority() {
    return priority;
  }
}
