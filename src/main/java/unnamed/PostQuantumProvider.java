/*
 * Java security provider registered under the name BCPQC; its constructor hands itself to a
 * ProviderRegistrar run through AccessController.doPrivileged. algorithmNames lists 22 algorithm
 * family names.
 */
package unnamed;

import java.security.AccessController;
import java.security.Provider;

public final class PostQuantumProvider extends Provider {
    public static final String[] algorithmNames = new String[]{
            "SPHINCS",
            "LMS",
            "NH",
            "XMSS",
            "SABER",
            "NTRU",
            "Falcon",
            "NTRUPrime",
            "BIKE",
            "HQC",
            "Mayo",
            "Snova",
            "NTRUPlus",
            "AIMer",
            "Faest",
            "QRUOV",
            "Haetae",
            "UOV",
            "MQOM",
            "SQIsign",
            "SDitH",
            "SmaugT"
    };

    public PostQuantumProvider() {
        super("BCPQC", 1.87, "BouncyCastle Post-Quantum Security Provider v1.87");

        // doPrivileged runs the registrar synchronously, so its work is done before the
        // constructor returns.
        AccessController.doPrivileged(new ProviderRegistrar(this));
    }
}
