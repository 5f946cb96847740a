/*
 * Builds the shared codec and pair-key instances once, in the static initializer, and publishes
 * them as constants. The steps run in a fixed order: two plain codecs, two buffer codecs, two
 * table codecs, then three pair keys. Each step uses a fresh builder or factory call. Code reading
 * these constants has to allow for null.
 */
package unnamed;

public abstract class CodecConstants {
    public static final Codec codec16;
    public static final Codec codec32;
    public static final BufferCodec bufferCodec16;
    public static final BufferCodec bufferCodec32;
    public static final TableCodec tableCodec16;
    public static final TableCodec tableCodec32;
    public static final PairKey pairKey12;
    public static final PairKey pairKey8;
    public static final PairKey pairKeyDefault;
    public static final PairKey pairKeyS;

    static {
        // The variant choices are read once here: RAW is shared by pairKey12 and pairKey8, and the
        // STANDARD table variant and hash kind are shared by both table codecs.
        Variant tagT = Variant.RAW;
        TableVariant uniqueCoordinate = TableVariant.STANDARD;
        HashKind domain = HashKind.STANDARD;
        Variant bufferVariant = Variant.BUFFER_DEFAULT;
        CodecVariant maybeNull = CodecVariant.STANDARD;
        // Once a step fails the remaining steps are skipped and their constants stay null.
        Codec codec16Value = null;
        Codec codec32Value = null;
        BufferCodec bufferCodec16Value = null;
        BufferCodec bufferCodec32Value = null;
        TableCodec tableCodec16Value = null;
        TableCodec tableCodec32Value = null;
        PairKey pairKeySValue = null;
        PairKey pairKey12Value = null;
        PairKey pairKey8Value = null;
        PairKey pairKeyDefaultValue = null;
        // Values are built in locals and copied to the finals after the block, because a static
        // final must be definitely assigned exactly once, which an assignment inside a try left by
        // a break could not guarantee.
        init: {
            try {
                // The two plain codecs take the builder's default IV and tag sizes and differ only
                // in key size, 16 versus 32.
                CodecBuilder builder = BufferCodec.builder();
                builder.useDefaultIvSize();
                builder.setKeySize(16);
                builder.useDefaultTagSize();
                builder.variant = maybeNull;
                codec16Value = builder.buildCodec();
            } catch (Exception e) {
                // A failure is reported, and the labelled break jumps straight to the assignments
                // below; nothing is rethrown here.
                ErrorReporter.report(e);
                break init;
            }
            try {
                CodecBuilder builder2 = BufferCodec.builder();
                builder2.useDefaultIvSize();
                builder2.setKeySize(32);
                builder2.useDefaultTagSize();
                builder2.variant = maybeNull;
                codec32Value = builder2.buildCodec();
            } catch (Exception e3) {
                ErrorReporter.report(e3);
                break init;
            }
            try {
                // Buffer codecs set an IV size of 16 explicitly and are made with buildBufferCodec
                // and the buffer variant instead of buildCodec.
                CodecBuilder builder3 = BufferCodec.builder();
                builder3.setIvSize(16);
                builder3.setKeySize(16);
                builder3.useDefaultTagSize();
                builder3.variant = bufferVariant;
                bufferCodec16Value = builder3.buildBufferCodec();
            } catch (Exception e4) {
                ErrorReporter.report(e4);
                break init;
            }
            try {
                CodecBuilder builder4 = BufferCodec.builder();
                builder4.setIvSize(16);
                builder4.setKeySize(32);
                builder4.useDefaultTagSize();
                builder4.variant = bufferVariant;
                bufferCodec32Value = builder4.buildBufferCodec();
            } catch (Exception e5) {
                ErrorReporter.report(e5);
                break init;
            }
            try {
                // Both table codecs use MAC key size 32 and IV size 16; this one pairs key size 16
                // with tag size 16, and the next uses 32 for both.
                TableCodecBuilder builder5 = TableCodec.builder();
                builder5.setKeySize(16);
                builder5.setMacKeySize(32);
                builder5.setTagSize(16);
                builder5.setIvSize(16);
                builder5.hashKind = domain;
                builder5.variant = uniqueCoordinate;
                tableCodec16Value = builder5.build();
            } catch (Exception e6) {
                ErrorReporter.report(e6);
                break init;
            }
            try {
                TableCodecBuilder builder6 = TableCodec.builder();
                builder6.setKeySize(32);
                builder6.setMacKeySize(32);
                builder6.setTagSize(32);
                builder6.setIvSize(16);
                builder6.hashKind = domain;
                builder6.variant = uniqueCoordinate;
                tableCodec32Value = builder6.build();
            } catch (Exception e7) {
                ErrorReporter.report(e7);
                break init;
            }
            try {
                // pairKeyS uses the KEYED variant with 12, while pairKey12 uses RAW with the same
                // number.
                pairKeySValue = PairKey.create(Variant.KEYED, 12);
            } catch (Exception e8) {
                ErrorReporter.report(e8);
                break init;
            }
            try {
                pairKey12Value = PairKey.create(tagT, 12);
            } catch (Exception e9) {
                ErrorReporter.report(e9);
                break init;
            }
            try {
                pairKey8Value = PairKey.create(tagT, 8);
            } catch (Exception e10) {
                ErrorReporter.report(e10);
                break init;
            }
            // pairKeyDefault is the very same object as pairKey8, so the two are either both null
            // or both set.
            pairKeyDefaultValue = pairKey8Value;
        }
        // Each constant is assigned exactly once here, whether the block ran to its end or broke
        // early.
        codec16 = codec16Value;
        codec32 = codec32Value;
        bufferCodec16 = bufferCodec16Value;
        bufferCodec32 = bufferCodec32Value;
        tableCodec16 = tableCodec16Value;
        tableCodec32 = tableCodec32Value;
        pairKeyS = pairKeySValue;
        pairKey12 = pairKey12Value;
        pairKey8 = pairKey8Value;
        pairKeyDefault = pairKeyDefaultValue;
    }
}
