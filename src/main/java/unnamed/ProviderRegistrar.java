// Registers the post-quantum algorithms on a provider, handing on to Bouncy Castle's own provider.
package unnamed;

import java.security.PrivilegedAction;
import java.security.Provider;

import org.bouncycastle.pqc.jcajce.provider.BouncyCastlePQCProvider;

public final class ProviderRegistrar implements PrivilegedAction {
    public final Provider provider;

    public ProviderRegistrar(Provider provider) {
        this.provider = provider;
    }

    @Override
    public Object run() {
        provider.putAll(new BouncyCastlePQCProvider());
        return null;
    }
}
