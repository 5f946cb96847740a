/*
 * Message whose wire form is just its value encoder, returned unchanged.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;

public final class ContentInfoHolder extends ASN1Object {
    public ASN1Integer value;

    @Override
    public final ASN1Primitive toASN1Primitive() {
        return this.value;
    }
}
