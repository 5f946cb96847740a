/*
 * Produces the encoded to-be-signed body of an X.509 certificate. It returns the encoding it came
 * from when allowed. Otherwise it lists the fields in their fixed order, leaving out a default
 * version and any optional part that is absent.
 */
package unnamed;

public final class TbsCertificate
    extends b0
{
    // Original encoding, returned as is when allowed.
    public m0 preEncoded;
    public z version;
    public z serialNumber;
    public yg signature;
    public yl7 issuer;
    public i37 validity;
    public yl7 subject;
    public ee6 subjectPublicKeyInfo;
    public p issuerUniqueId;
    public p subjectUniqueId;
    public gi2 extensions;

    /**
     * Always throws IllegalArgumentException with the given message.
     */
    public static void reject(final String message) {
        throw new IllegalArgumentException(message);
    }

    @Override
    public final i0 m()
    {
        // Keep the original encoding unless the property is set but not enabled.
        if (preEncoded != null && (r75.b("org.bouncycastle.x509.allow_non-der_tbscert") == null
                || r75.c("org.bouncycastle.x509.allow_non-der_tbscert")))
        {
            return preEncoded;
        }

        // Ten slots cover the version, the six required fields and the three optional ones.
        u vector = new u(10);

        if (!version.Q(0)) // version 0 is the default, so it is left out.
        {
            vector.a(new fb1(true, 0, version, (byte) 0));
        }

        // These six fields are required and are added unconditionally in this order; reordering
        // them changes the output.
        vector.a(serialNumber);
        vector.a(signature);
        vector.a(issuer);
        vector.a(validity);
        vector.a(subject);
        vector.a(subjectPublicKeyInfo);

        p issuerUniqueId = this.issuerUniqueId;
        if (issuerUniqueId != null)
        {
            // The unique ids go under tags 1 and 2 and the extensions under tag 3; each is added
            // only when set.
            vector.a(new fb1(2, 128, 1, issuerUniqueId, (byte) 0));
        }

        p subjectUniqueId = this.subjectUniqueId;
        if (subjectUniqueId != null)
        {
            vector.a(new fb1(2, 128, 2, subjectUniqueId, (byte) 0));
        }

        gi2 extensions = this.extensions;
        if (extensions != null)
        {
            vector.a(new fb1(true, 3, extensions, (byte) 0));
        }

        cb1 sequence = new cb1(vector, (byte) 0);
        sequence.d = -1;
        return sequence;
    }
}
