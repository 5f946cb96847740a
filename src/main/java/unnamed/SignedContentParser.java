/*
 * Decodes an encoded signed-data block into parsed content info and builds its signer entries on
 * demand. The constructor parses the outer primitive and wraps every parse failure in oa0. It then
 * reads the content type: a g0 gets a pa0 verifier, any other value gets an nc4, and a missing
 * type gets none. getContents gives every entry the same attribute store and verifier, and caches
 * the resulting jl0 so that later calls return that same object.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Decodes signed content and builds its signer entries on first access.
 */
public final class SignedContentParser implements tb2 {
    /**
     * Set once by the constructor; getContents reads its signer list d and the value c.a.
     */
    public final h56 contentInfo;
    public final va0 sigVerifier;
    public final ah attributeStore;

    // Generated when accessed so avoid constructing repeatedly
    public jl0 cachedContents;

    static {
        // Reading these fields makes sure the default providers are initialized.
        ta0 defaultProvider = ta0.a;
        Object defaultFactory = ih1.a;
    }

    /**
     * base constructor - content is still in encoded form.
     */
    public SignedContentParser(byte[] sigBlock) {
        // Every Throwable, including the checked oa0, goes through rethrow unchanged, so the
        // constructor needs no throws clause.
        try {
            it8 defaultVerifier = xa0.a;
            ds0 signedData;
            try {
                j0 primitive = j0.G(sigBlock);
                // A null result from j0.G leaves signedData null, which is then reported as "No
                // content found."
                if (primitive != null) {
                    signedData = new ds0(n0.N(primitive));
                } else {
                    signedData = null;
                }
                if (signedData == null) {
                    throw new oa0("No content found.");
                }
            }
            catch (IOException exception) {
                throw new oa0("IOException reading content.", exception);
            }
            catch (ClassCastException exception) {
                throw new oa0("Malformed content.", exception);
            }
            catch (IllegalArgumentException exception) {
                throw new oa0("Malformed content.", exception);
            }
            // The store is created only after the outer block has parsed, and every signer entry
            // shares it.
            this.attributeStore = new ah();

            c0 rawContentInfo = signedData.b;
            if (null == rawContentInfo) {
                throw new oa0("Missing content.");
            }

            h56 parsedContentInfo;
            try {
                // An existing h56 is reused as is. Any other value is rebuilt as an h56, and cast
                // or argument errors become oa0.
                parsedContentInfo = rawContentInfo instanceof h56 ? (h56) rawContentInfo : new h56(n0.N(rawContentInfo));
            }
            catch (ClassCastException exception) {
                throw new oa0("Malformed content.", exception);
            }
            catch (IllegalArgumentException exception) {
                throw new oa0("Malformed content.", exception);
            }
            contentInfo = parsedContentInfo;
            final c0 encContentType = this.contentInfo.c.b;
            if (null != encContentType) {
                sigVerifier = encContentType instanceof g0
                        ? new pa0(((g0) encContentType).a)
                        : new nc4((byte) 2, encContentType);
                // This return skips the assignment below, so the final field is set exactly once
                // on each path.
                return;
            }
            sigVerifier = null;
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Return the signer entries associated with the message
     * contained in this object.
     *
     * @return the entries representing the message's signer infos.
     */
    public jl0 getContents() {
        if (null == cachedContents) {
            r0 signerInfos = contentInfo.d;
            ArrayList newSigners = new ArrayList<>();

            f0 ac = contentInfo.c.a;

            // Visits each signer info once, in order; an empty array gives an empty list.
            for (int i = 0; i != signerInfos.a.length; i++) {
                k56 sd = k56.x(signerInfos.a[i]);

                newSigners.add(new l56(sd, ac,
                        sigVerifier, null, attributeStore));
            }

            cachedContents = new jl0(newSigners, (byte) 2);
        }
        return cachedContents;
    }

    /**
     * Always throws, because throw null raises a NullPointerException.
     */
    @Override
    public byte[] getEncoded()
    {
        // Encoding is not supported here.
        throw null;
    }

    // Passes checked exceptions through without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception pass as unchecked. The throw always happens,
        // so the declared return value is never produced.
        throw (T) thrown;
    }
}
