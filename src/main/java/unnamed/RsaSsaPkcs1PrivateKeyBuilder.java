/* A holder filled field by field: the parts of an RSA SSA PKCS1 private key, or the user metadata of a crash session
   (its metadata writer, the session id and the user id). */
package unnamed;

public class RsaSsaPkcs1PrivateKeyBuilder {
    public Object publicKey;
    public Object privateExponent;
    public Object primeP;
    public Object primeQ;
    public Object primeExponentP;
    public Object primeExponentQ;
    public Object crtCoefficient;
    public Object metadataFileWriter;
    public Object key;
    public Object userId;
}
