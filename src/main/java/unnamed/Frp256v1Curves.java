// The object identifier of the ANSSI curve FRP256v1 (Bouncy Castle's).
package unnamed;

import org.bouncycastle.asn1.anssi.ANSSIObjectIdentifiers;

public final class Frp256v1Curves {
    public static final Key2 CURVE = new Key2(ANSSIObjectIdentifiers.FRP256v1.getId());

    private Frp256v1Curves() {
    }
}
