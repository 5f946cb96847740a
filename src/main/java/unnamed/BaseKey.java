// Base of the post-quantum key halves: the key's parameters and whether it is the private half.
package unnamed;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

public abstract class BaseKey extends AsymmetricKeyParameter {
    public final Object params;

    protected BaseKey(Object params, boolean isPrivate) {
        super(isPrivate);
        this.params = params;
    }
}
