/*
 * Answers whether a platform feature is present, chosen by the kind byte. The Class constructor
 * probes an SSL class by reflection for session-ticket, hostname and ALPN methods, throwing
 * NoSuchMethodException if any is absent, and sets kind to 0, which defers to
 * FeatureFlags.available. Kinds 1 and 2 compare SDK_INT with fixed API levels, and any other kind
 * reports true.
 */
package unnamed;

import android.os.Build;

public final class TlsFeatureCheck implements PlatformFeatureCheck {

    public final byte kind;

    public TlsFeatureCheck(final Class<?> sslClass) throws NoSuchMethodException {
        this.kind = 0;
        // getDeclaredMethod finds only methods declared on sslClass itself, while the getMethod
        // probes also accept public inherited ones.
        sslClass.getDeclaredMethod("setUseSessionTickets", Boolean.TYPE);
        sslClass.getMethod("setHostname", String.class);
        sslClass.getMethod("getAlpnSelectedProtocol", new Class[0]);
        sslClass.getMethod("setAlpnProtocols", byte[].class);
    }

    @Override
    public boolean isSupported() {
        final byte kind = this.kind;
        boolean supported = false;
        switch (kind) {
        case 0: {
            return FeatureFlags.available;
        }
        case 1: {
            final SdkVersions instance = SdkVersions.INSTANCE;
            // Kind 1 holds from API 29 upward, e.g. SDK_INT 28 returns false.
            if (Build.VERSION.SDK_INT >= 29) {
                supported = true;
            }
            return supported;
        }
        case 2: {
            final SdkVersions instance2 = SdkVersions.INSTANCE;
            if (Build.VERSION.SDK_INT >= 37) {
                supported = true;
            }
            return supported;
        }
        default: {
            return true;
        }
        }
    }

    /**
     * Builds a check without reflection probing, for kinds 1, 2 or any other value.
     */
    public TlsFeatureCheck(final byte kind) {
        this.kind = kind;
    }
}
