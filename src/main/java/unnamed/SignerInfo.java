package unnamed;

import java.util.Enumeration;

public final class SignerInfo extends BaseMessage {
    public SignerIdentifier sid;
    public DigestAlgorithm digestAlgorithm;
    public AlgorithmIdentifier signedAttrs;
    public DigestAlgorithm signatureAlgorithm;
    public OctetString signature;
    public AlgorithmIdentifier unsignedAttrs;
    public IntEncoder version;

    public static SignerInfo getInstance(Asn1Object obj) {
        if (obj instanceof SignerInfo) {
            return (SignerInfo) obj;
        }
        if (obj != null) {
            Asn1Sequence sequence = Asn1Sequence.getInstance(obj);
            SignerInfo info = new SignerInfo();
            if (sequence.size() >= 5) {
                Enumeration enumeration = sequence.elements();
                info.version = IntEncoder.getInstance(enumeration.nextElement());
                Object sid = enumeration.nextElement();
                if (sid != null && !(sid instanceof SignerIdentifier)) {
                    if (sid instanceof IssuerSerial) {
                        SignerIdentifier id = new SignerIdentifier();
                        id.value = (IssuerSerial) sid;
                        sid = id;
                    } else if (sid instanceof OctetString) {
                        SignerIdentifier id2 = new SignerIdentifier();
                        id2.value = new TaggedValue(2, 128, 0, (OctetString) sid, (byte) 0);
                        sid = id2;
                    } else if (sid instanceof WireSink) {
                        SignerIdentifier id3 = new SignerIdentifier();
                        id3.value = (WireSink) sid;
                        sid = id3;
                    } else {
                        AppLogger.warn("Illegal object in SignerIdentifier: " + sid.getClass().getName());
                        return null;
                    }
                }
                info.sid = (SignerIdentifier) sid;
                info.digestAlgorithm = DigestAlgorithm.getInstance(enumeration.nextElement());
                Object digestAlg = enumeration.nextElement();
                if (digestAlg instanceof ExplicitValue) {
                    info.signedAttrs = (AlgorithmIdentifier) AlgorithmIdentifier.parser.getObject(ExplicitValue.getInstance(0, digestAlg), false);
                    digestAlg = enumeration.nextElement();
                } else {
                    info.signedAttrs = null;
                }
                info.signatureAlgorithm = DigestAlgorithm.getInstance(digestAlg);
                info.signature = OctetString.getInstance(enumeration.nextElement());
                if (enumeration.hasMoreElements()) {
                    info.unsignedAttrs = (AlgorithmIdentifier) AlgorithmIdentifier.parser.getObject(ExplicitValue.getInstance(1, enumeration.nextElement()), false);
                } else {
                    info.unsignedAttrs = null;
                }
                if (enumeration.hasMoreElements()) {
                    AppLogger.warn("unexpected element after unsignedAttrs");
                    return null;
                }
                return info;
            }
            AppLogger.warn(MathUtils.appendSizeTo(sequence, new StringBuilder("bad sequence size: ")));
            return null;
        }
        return null;
    }

    @Override
    public final WireSink toASN1Primitive() {
        ListWriter id = new ListWriter(7);
        id.add(this.version);
        id.add(this.sid);
        id.add(this.digestAlgorithm);
        if (this.signedAttrs != null) {
            id.add(new TaggedValue(2, 128, 0, this.signedAttrs, (byte) 0));
        }
        id.add(this.signatureAlgorithm);
        id.add(this.signature);
        if (this.unsignedAttrs != null) {
            id.add(new TaggedValue(2, 128, 1, this.unsignedAttrs, (byte) 0));
        }
        OffsetListSizer result = new OffsetListSizer(id, (byte) 0);
        result.cachedLength = -1;
        return result;
    }
}
