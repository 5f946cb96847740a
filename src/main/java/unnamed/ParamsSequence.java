/*
 * Parses and encodes a sequence of four optional fields, tagged 0 to 3, each with a fixed default.
 * parse starts from the defaults and overwrites each field whose tag appears. It returns null for
 * unknown, repeated or out-of-order tags and for null elements. toWire does the reverse and writes
 * only fields that differ from their defaults, so an object holding only defaults encodes with no
 * fields.
 */
package unnamed;

public final class ParamsSequence extends BaseMessage {
    /**
     * DEFAULT_TAG_B takes DEFAULT_TAG_A as its second argument, so the two defaults share one
     * AlgorithmRef instance.
     */
    public static final AlgorithmRef DEFAULT_TAG_A = new AlgorithmRef(HashAlgorithmIds.defaultHash, NullValue.INSTANCE);
    public static final AlgorithmRef DEFAULT_TAG_B = new AlgorithmRef(MaskAlgorithmIds.defaultMask, DEFAULT_TAG_A);
    public static final IntEncoder DEFAULT_LEVEL = IntEncoder.valueOf(20);
    public static final IntEncoder DEFAULT_FLAG = IntEncoder.FLAG_DEFAULT;
    public AlgorithmRef tagA;
    public AlgorithmRef tagB;
    public IntEncoder levelValue;
    public IntEncoder flagValue;

    /**
     * Returns the argument itself if it is already a ParamsSequence, and null for null; anything
     * else is read through Sequence.getInstance.
     */
    public static ParamsSequence parse(Object obj) {
        if (obj instanceof ParamsSequence) {
            return (ParamsSequence) obj;
        }
        if (obj != null) {
            Sequence seq = Sequence.getInstance(obj);
            ParamsSequence result = new ParamsSequence();
            result.tagA = DEFAULT_TAG_A;
            result.tagB = DEFAULT_TAG_B;
            result.levelValue = DEFAULT_LEVEL;
            result.flagValue = DEFAULT_FLAG;

            // Tagged fields are optional but must appear in ascending tag order.
            int lastTag = -1;
            // Example: tags 0 then 2 set tagA and levelValue and keep the defaults for tagB and
            // flagValue. Tags 2 then 1 fail at 1, because 1 is not above lastTag 2.
            int index = 0;
            while (index != seq.size()) {
                Encodable entry = seq.elementAt(index);
                if (entry != null) {
                    TaggedValue tagged = TaggedValue.getInstance(entry);
                    // The check runs on every entry before its tag number is read.
                    TagValidator.check(tagged);
                    int tagNo = tagged.tagNo;
                    if (tagNo > lastTag) {
                        switch (tagNo) {
                            case 0:
                                result.tagA = new AlgorithmRef((Sequence) Sequence.TYPE.fromTagged(tagged, true));
                                break;
                            case 1:
                                result.tagB = new AlgorithmRef((Sequence) Sequence.TYPE.fromTagged(tagged, true));
                                break;
                            case 2:
                                result.levelValue = (IntEncoder) IntEncoder.TYPE.fromTagged(tagged, true);
                                break;
                            case 3:
                                result.flagValue = (IntEncoder) IntEncoder.TYPE.fromTagged(tagged, true);
                                break;
                            default:
                                // A tag above 3 ends parsing with a reported error and a null
                                // result, even when it comes in order.
                                AppLogger.reportError("unknown tag");
                                return null;
                        }
                        lastTag = tagNo;
                        index++;
                    } else {
                        AppLogger.reportError(ErrorFactory.concat(tagNo, "tag [", "] repeated or out of order"));
                        return null;
                    }
                } else {
                    // A null element anywhere aborts the whole parse with null.
                    FlagLogger.reportNull("'obj' cannot be null");
                    return null;
                }
            }
            return result;
        }
        return null;
    }

    @Override
    public final WireSink toWire() {
        IntEncoder flag = this.flagValue;
        IntEncoder level = this.levelValue;
        BaseMessage tb = this.tagB;
        ListWriter fieldVector = new ListWriter(4);
        BaseMessage ta = this.tagA;
        // Only fields that differ from their defaults are encoded.
        if (!ta.equals(DEFAULT_TAG_A)) {
            // Each non-default field is wrapped with its own tag number, so the output keeps
            // ascending tag order as parse requires. Tags 0 and 1 are compared with equals, tags 2
            // and 3 with equalsValue.
            fieldVector.add(new TaggedWrapper(true, 0, ta, (byte) 0));
        }
        if (!tb.equals(DEFAULT_TAG_B)) {
            fieldVector.add(new TaggedWrapper(true, 1, tb, (byte) 0));
        }
        if (!level.equalsValue(DEFAULT_LEVEL)) {
            fieldVector.add(new TaggedWrapper(true, 2, level, (byte) 0));
        }
        if (!flag.equalsValue(DEFAULT_FLAG)) {
            fieldVector.add(new TaggedWrapper(true, 3, flag, (byte) 0));
        }
        OffsetListSizer sequence = new OffsetListSizer(fieldVector, (byte) 0);
        sequence.cachedSize = -1;
        return sequence;
    }
}
