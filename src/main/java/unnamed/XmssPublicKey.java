/*
 * Public key for the XMSS algorithm whose parameter object and algorithm identifier are both
 * transient. Serialization stores the default fields followed by the encoded key bytes, and
 * readObject reads them back in that same order to rebuild both transient fields. Equality and
 * hashing use the algorithm identifier and the encoded parameters, not object identity.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.PublicKey;
import java.util.Arrays;

public final class XmssPublicKey
        implements PublicKey {
    private static final long serialVersionUID = -5617456225328969766L;
    public transient np7 keyParams;
    public transient f0 algorithmIdentifier;

    private void readObject(ObjectInputStream objectInputStream)
            throws IOException, ClassNotFoundException {
        objectInputStream.defaultReadObject();
        // The parameters are rebuilt from the bytes writeObject stored, and the identifier is
        // derived from their b field, so both transient fields are set again after
        // deserialization.
        np7 params = (np7) x95.a(jf6.x((byte[]) objectInputStream.readObject()));
        this.keyParams = params;
        int unused = em1.a;
        this.algorithmIdentifier = dm1.c(params.b);
    }

    private void writeObject(ObjectOutputStream objectOutputStream)
            throws IOException {
        objectOutputStream.defaultWriteObject();
        objectOutputStream.writeObject(this.getEncoded());
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof XmssPublicKey) {
            XmssPublicKey xmssPublicKey = (XmssPublicKey) object;
            try {
                // An encoding failure on either key counts as not equal instead of propagating.
                return this.algorithmIdentifier.F(xmssPublicKey.algorithmIdentifier) && Arrays.equals(this.keyParams.getEncoded(), xmssPublicKey.keyParams.getEncoded());
            } catch (IOException iOException) {
            }
        }
        return false;
    }

    @Override
    public final String getAlgorithm() {
        return "XMSS";
    }

    @Override
    public final byte[] getEncoded() {
        try {
            return cj9.a(this.keyParams).getEncoded();
        } catch (IOException iOException) {
            // Encoding failures give null instead of an exception.
            return null;
        }
    }

    @Override
    public final String getFormat() {
        return "X.509";
    }

    @Override
    public final int hashCode() {
        try {
            // The hash is keyHash * 37 + digestHash. If encoding fails, the hash falls back to the
            // identifier's hash alone.
            int digestHash = vp9.i(this.algorithmIdentifier.a);
            int keyHash = vp9.i(this.keyParams.getEncoded());
            return keyHash * 37 + digestHash;
        } catch (IOException iOException) {
            return vp9.i(this.algorithmIdentifier.a);
        }
    }
}
