/*
 * Reads and writes the ASN.1 form of a CMS signer record. getInstance walks a sequence in a fixed
 * order: version, signer identifier, digest algorithm, an optional implicitly tagged [0] set of
 * signed attributes, signature algorithm, signature, and an optional [1] set of unsigned
 * attributes. toASN1Primitive emits the same fields in the same order with the same tags.
 * Malformed input that the parser checks is logged through AppLogger and yields null.
 */
package unnamed;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public final class SignerInfo extends ASN1Object {
    public SignerIdentifier sid;
    public AlgorithmIdentifier digestAlgorithm;
    public ASN1Set signedAttrs;
    public AlgorithmIdentifier signatureAlgorithm;
    public ASN1OctetString signature;
    public ASN1Set unsignedAttrs;
    public ASN1Integer version;

    public static SignerInfo getInstance(Object obj) {
        // An existing SignerInfo is returned as is, and null input gives null.
        if (obj instanceof SignerInfo) {
            return (SignerInfo) obj;
        }
        if (obj != null) {
            ASN1Sequence sequence = ASN1Sequence.getInstance(obj);
            SignerInfo info = new SignerInfo();
            // Five elements is the minimum when neither optional set is present; a sequence of
            // four, for example, is logged with its size and rejected with null.
            if (sequence.size() >= 5) {
                Enumeration enumeration = sequence.getObjects();
                info.version = ASN1Integer.getInstance(enumeration.nextElement());
                Object sid = enumeration.nextElement();
                // The identifier is wrapped into a SignerIdentifier from an issuer-and-serial
                // pair, an octet string or another primitive; any other type is logged and
                // rejected.
                if (sid != null && !(sid instanceof SignerIdentifier)) {
                    if (sid instanceof IssuerAndSerialNumber) {
                        SignerIdentifier id = new SignerIdentifier((IssuerAndSerialNumber) sid);
                        sid = id;
                    } else if (sid instanceof ASN1OctetString) {
                        // A subject key id is stored implicitly tagged [0].
                        SignerIdentifier id2 = new SignerIdentifier((ASN1OctetString) sid);
                        sid = id2;
                    } else if (sid instanceof ASN1Primitive) {
                        SignerIdentifier id3 = new SignerIdentifier((ASN1Primitive) sid);
                        sid = id3;
                    } else {
                        AppLogger.warn("Illegal object in SignerIdentifier: " + sid.getClass().getName());
                        return null;
                    }
                }
                info.sid = (SignerIdentifier) sid;
                info.digestAlgorithm = AlgorithmIdentifier.getInstance(enumeration.nextElement());
                Object digestAlg = enumeration.nextElement();
                // A tagged element here means signed attributes are present, so the signature
                // algorithm is the next element; otherwise this element is the signature algorithm
                // itself.
                if (digestAlg instanceof ASN1TaggedObject) {
                    // The false flag reads the [0] tag as implicit, so the SET contents are taken
                    // directly from the tagged object.
                    info.signedAttrs = ASN1Set.getInstance(ASN1TaggedObject.getInstance(digestAlg, BERTags.CONTEXT_SPECIFIC, 0), false);
                    digestAlg = enumeration.nextElement();
                } else {
                    info.signedAttrs = null;
                }
                info.signatureAlgorithm = AlgorithmIdentifier.getInstance(digestAlg);
                info.signature = ASN1OctetString.getInstance(enumeration.nextElement());
                // At most one trailing element, the implicit [1] unsigned attributes, is allowed;
                // anything after it is logged and the parse returns null.
                if (enumeration.hasMoreElements()) {
                    info.unsignedAttrs = ASN1Set.getInstance(ASN1TaggedObject.getInstance(enumeration.nextElement(), BERTags.CONTEXT_SPECIFIC, 1), false);
                } else {
                    info.unsignedAttrs = null;
                }
                if (enumeration.hasMoreElements()) {
                    AppLogger.warn("unexpected element after unsignedAttrs");
                    return null;
                }
                return info;
            }
            AppLogger.warn(MathUtils.appendIntTo(sequence.size(), new StringBuilder(), "bad sequence size: "));
            return null;
        }
        return null;
    }

    @Override
    public final ASN1Primitive toASN1Primitive() {
        // Capacity 7 holds every field when both optional sets are present.
        ASN1EncodableVector id = new ASN1EncodableVector(7);
        id.add(this.version);
        id.add(this.sid);
        id.add(this.digestAlgorithm);
        // The optional sets are written only when non-null, with implicit tags 0 and 1, matching
        // what getInstance reads back.
        if (this.signedAttrs != null) {
            id.add(new DERTaggedObject(false, 0, this.signedAttrs));
        }
        id.add(this.signatureAlgorithm);
        id.add(this.signature);
        if (this.unsignedAttrs != null) {
            id.add(new DERTaggedObject(false, 1, this.unsignedAttrs));
        }
        return new DERSequence(id);
    }
}
