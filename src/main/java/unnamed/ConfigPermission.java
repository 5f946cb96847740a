/* Permission to change a security provider setting (BouncyCastle's). */
package unnamed;

import org.bouncycastle.jcajce.provider.config.ProviderConfigurationPermission;

public final class ConfigPermission extends ProviderConfigurationPermission {
    public ConfigPermission(String name) {
        super(name);
    }
}
