/*
 * Registers this object, with a true flag, in the registry of each owner it is given: a single
 * owner, an array of owners, or an array of providers whose delegates own the registry.
 * createStreamEncoder returns the instance itself.
 */
package unnamed;

public class SelfRegisteringObserver extends MultiWrapper {

    @Override
    public void writeArray(Provider4[] val) {
        // An empty array registers nothing; a null array throws NullPointerException in the
        // for-each loop.
        for (Provider4 provider : val) {
            provider.getDelegate().getRegistry().register(this, true);
        }
    }

    @Override
    public void writeOne(RegistryOwner obj) {
        obj.getRegistry().register(this, true);
    }

    @Override
    public void writeEach(RegistryOwner[] array) {
        for (RegistryOwner object : array) {
            object.getRegistry().register(this, true);
        }
    }

    @Override
    public final SelfRegisteringObserver createStreamEncoder() {
        return this;
    }

    public SelfRegisteringObserver(Object reproducible) {
        super(reproducible);
    }
}
