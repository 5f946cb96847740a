/* An ASN.1 object identifier (dotted arcs); the app's name for BouncyCastle's ASN1ObjectIdentifier. */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class Key2 extends ASN1ObjectIdentifier {
    public Key2(String identifier) {
        super(identifier);
    }

    /** The identifier one arc (or dotted arcs) below this one. */
    public Key2 addChild(String branch) {
        return new Key2(getId() + "." + branch);
    }
}
