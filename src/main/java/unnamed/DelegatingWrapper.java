/*
 * Encodes as whatever ASN.1 object is stored in its public field.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Choice;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;

/** Delegates to a wrapped object. */
public final class DelegatingWrapper extends ASN1Object implements ASN1Choice {

  public ASN1Object delegate;

  @Override
  public final ASN1Primitive toASN1Primitive() {
    // The delegate must be set before encoding, or this throws NullPointerException.
    return delegate.toASN1Primitive();
  }
}
