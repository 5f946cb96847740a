/*
 * Adds nothing to dramerex.AdLoaderBase; the constructor passes all five arguments straight to the
 * superclass.
 */
package unnamed;

public final class AdLoaderImpl extends dramerex.AdLoaderBase {
    public AdLoaderImpl(dramerex.jd3 first, dramerex.SdkAdSize second, dramerex.t41 third, SourceProvider sourceProvider, dramerex.iz0 fifth) {
        super(first, second, third, sourceProvider, fifth);
    }
}
