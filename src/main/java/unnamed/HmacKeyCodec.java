/*
 * Converts HMAC keys and their parameters to and from protobuf-encoded forms tagged with the
 * HmacKey type URL. It also builds HMAC primitives from keys and builds HSSF spreadsheet records
 * from a record stream. The byte recordType is fixed at construction and picks the branch in e()
 * and getPrimitive(); the serialize and parse methods ignore it. serializeKey and parseKey are
 * inverse shapes of one HmacKeyProto message, and serializeParameters and parseParameters are
 * inverse shapes of one HmacKeyFormatProto message; both parse methods reject any version other
 * than 0. Static helpers build exceptions with concatenated messages and throw them.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

import com.esotericsoftware.kryo.KryoException;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import net.telrario.officereader.services.IpynbEditorDocumentStore;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hssf.record.ArrayRecord;
import org.apache.poi.hssf.record.BackupRecord;
import org.apache.poi.hssf.record.CodepageRecord;
import org.apache.poi.hssf.record.ContinueRecord;
import org.apache.poi.hssf.record.DConRefRecord;
import org.apache.poi.hssf.record.DefaultColWidthRecord;
import org.apache.poi.hssf.record.DefaultRowHeightRecord;
import org.apache.poi.hssf.record.EOFRecord;
import org.apache.poi.hssf.record.FilePassRecord;
import org.apache.poi.hssf.record.FontRecord;
import org.apache.poi.hssf.record.HSSFRecordTypes;
import org.apache.poi.hssf.record.PaneRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.RecordInputStream;
import org.apache.poi.hssf.record.WindowOneRecord;
import org.apache.poi.util.RecordFormatException;

/**
 * Function object whose behaviour is selected by {@code recordType}: it builds HSSF records and
 * serializes, parses and instantiates HMAC keys and parameters. Also holds static throw helpers.
 */
public final class HmacKeyCodec
        implements HSSFRecordTypes.RecordConstructor, PrimitiveProvider, ParametersSerializer, ParametersParser,
        KeySerializer, KeyParser, ChunkedPrimitiveProvider {

    /**
     * Selects the variant. Values 0 to 10 pick a record class in e(), and any other value falls to
     * DefaultRowHeightRecord. In getPrimitive(), 15 picks the chunked primitive and anything else
     * picks the plain one.
     */
    public final byte recordType;

    public HmacKeyCodec(byte recordType) {
        this.recordType = recordType;
    }

    public static
    void throwUnsupportedDocument() {
        try {
            throw new IpynbEditorDocumentStore.UnsupportedDocumentException();
        } catch (Throwable throwable) {
            // rethrowUnchecked always throws, so this outer throw never executes; it only lets the
            // compiler see that the branch ends. The catch only ever sees the exception thrown
            // just above.
            throw HmacKeyCodec.<RuntimeException>rethrowUnchecked(throwable);
        }
    }

    /** Throws the given throwable without the compiler requiring it to be declared. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged
        // whatever its real type. With T inferred as RuntimeException, callers need no throws
        // clause.
        throw (T) throwable;
    }


    public static void throwKryoException(int in, int out, String message) {
        // The message is the prefix, then in, then ", required: ", then out. For example, prefix
        // "Available: " with in 4 and out 8 gives "Available: 4, required: 8".
        throw new KryoException(message + in + ", required: " + out);
    }

    public static void throwUnsupportedOperation(Object obj, String msg) {
        throw new UnsupportedOperationException(msg + obj);
    }

    public static void throwEncryptedDocument(String msg) {
        throw new EncryptedDocumentException(msg, 0);
    }

    public static void throwIllegalArgumentFloat(String msg, float value) {
        throw new IllegalArgumentException(msg + value);
    }

    public static void throwIllegalArgumentDetails(String msg, int field, Object file, Object context) {
        // Pieces are joined with no separators, so the message text must supply its own spacing.
        // For example, "bad " with 3, "a" and "b" gives "bad 3ab".
        throw new IllegalArgumentException(msg + field + file + context);
    }

    public static void throwIllegalStateWithValue(Object value, String prefix) {
        throw new IllegalStateException(prefix + value);
    }

    public static void throwRecordFormat(String msg) {
        throw new RecordFormatException(msg, 0);
    }

    public static void throwIllegalStateMessage(Object value, String prefix) {
        throw new IllegalStateException(prefix + value);
    }

    public static void throwLegacyRecordFormat(String msg) {
        // Throws the RecordFormatException from the app's own office.fc.util package, not the
        // Apache POI one that throwRecordFormat throws.
        throw new net.telrario.office.fc.util.RecordFormatException(msg);
    }

    /**
     * Encodes an HmacKey as an HmacKeyProto. Tag size and hash go into a nested params message,
     * and the raw key bytes go into the key value. The result is wrapped with the type URL, the
     * symmetric material kind, the output prefix type derived from the variant and the key's id
     * requirement. A key that is not an HmacKey fails the cast with ClassCastException.
     */
    @Override
    public final ClientConfig serializeKey(Key3 key) throws GeneralSecurityException {
        HmacKey hmacKey = (HmacKey) key;
        ProtoBuilder2 keyBuilder = HmacKeyProto.newBuilder();
        HmacParams params = hmacKey.params;
        ProtoBuilder2 paramsBuilder = HmacParamsProto.newBuilder();
        int tagSize = params.tagSizeBytes;
        ((HmacParamsProto) paramsBuilder.edit()).setTagSize(tagSize);
        // Maps the hash type to its protobuf enum through the shared converter table.
        // parseParameters and parseKey use the same table in reverse.
        HashTypeProto hash = (HashTypeProto) HmacProtoConverter.HASH_TYPES.toProto(params.hashType);
        ((HmacParamsProto) paramsBuilder.edit()).setHash(hash);
        HmacParamsProto paramsProto = (HmacParamsProto) paramsBuilder.build();
        ((HmacKeyProto) keyBuilder.edit()).setParams(paramsProto);
        // Key size is not written separately; parseKey recomputes it from the length of these
        // bytes.
        byte[] keyBytes = ((BytesValue) hmacKey.keyBytes.bytes).toByteArray();
        ByteString keyValue = ByteString.copyFrom(keyBytes);
        ((HmacKeyProto) keyBuilder.edit()).setKeyValue(keyValue);
        return ClientConfig.create("type.googleapis.com/google.crypto.tink.HmacKey",
                ((HmacKeyProto) keyBuilder.build()).toByteString(),
                KeyMaterialKind.SYMMETRIC,
                HmacProtoConverter.toOutputPrefixType(hmacKey.params.variant),
                hmacKey.idRequirement);
    }

    /**
     * Encodes HmacParams without key material. It writes the same nested params message as
     * serializeKey plus the declared key size, inside an HmacKeyFormatProto, and returns it with
     * the type URL and the output prefix type from the variant.
     */
    @Override
    public final SerializedParameters serializeParameters(KeyParameters parameters) throws GeneralSecurityException {
        HmacParams params = (HmacParams) parameters;
        ByteStringHolder outputPrefix = HmacProtoConverter.toOutputPrefixType(params.variant);
        ProtoBuilder2 formatBuilder = HmacKeyFormatProto.newBuilder();
        ProtoBuilder2 paramsBuilder = HmacParamsProto.newBuilder();
        int tagSize = params.tagSizeBytes;
        ((HmacParamsProto) paramsBuilder.edit()).setTagSize(tagSize);
        HashTypeProto hash = (HashTypeProto) HmacProtoConverter.HASH_TYPES.toProto(params.hashType);
        ((HmacParamsProto) paramsBuilder.edit()).setHash(hash);
        HmacParamsProto paramsProto = (HmacParamsProto) paramsBuilder.build();
        ((HmacKeyFormatProto) formatBuilder.edit()).setParams(paramsProto);
        int keySize = params.keySizeBytes;
        ((HmacKeyFormatProto) formatBuilder.edit()).setKeySize(keySize);
        return SerializedParameters.create("type.googleapis.com/google.crypto.tink.HmacKey", outputPrefix,
                ((HmacKeyFormatProto) formatBuilder.build()).toByteString());
    }

    /**
     * Inverse of serializeParameters. It reads the type URL from second, the serialized format
     * from first and the output prefix type from third. It then feeds key size, tag size, hash and
     * variant into the HmacParams builder, whose build() produces the result.
     */
    @Override
    public final KeyParameters parseParameters(SerializedParameters params) throws GeneralSecurityException {
        String str = (String) params.second;
        // On a mismatched URL the mismatch goes to ErrorReporter2.report; if that returns, null is
        // returned rather than an exception thrown.
        if (!str.equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
            ErrorReporter2.report(StringConcat.concat("Wrong type URL in call to HmacProtoSerialization.parseParameters: ", str));
            return null;
        }

        try {
            HmacKeyFormatProto format = HmacKeyFormatProto.parseFrom((ByteString) params.first, ExtensionRegistryLite.getEmptyRegistry());
            // Any version other than 0 is rejected with GeneralSecurityException before any other
            // field is read.
            if (format.getVersion() != 0) {
                throw new GeneralSecurityException(
                    StringConcat.withInt(format.getVersion(), "Parsing HmacParameters failed: unknown Version "));
            }
            RecoveredWorkbook paramsBuilder = HmacParams.builder();
            paramsBuilder.keySize = format.getKeySize();
            paramsBuilder.tagSize = format.getParams().getTagSize();
            paramsBuilder.hashType = (HashType) HmacProtoConverter.HASH_TYPES.fromProto(format.getParams().getHash());
            paramsBuilder.variant = HmacProtoConverter.toVariant((ByteStringHolder) params.third);
            return paramsBuilder.build();
        } catch (InvalidProtocolBufferException e) {
            throw new GeneralSecurityException("Parsing HmacParameters failed: ", e);
        }
    }


    /**
     * Inverse of serializeKey. It checks the type URL, parses the HmacKeyProto, and rebuilds
     * HmacParams from it and the config's output prefix. It then assembles the key from those
     * params, the key bytes and the id requirement.
     */
    @Override
    public final Key3 parseKey(ClientConfig keyProto) throws GeneralSecurityException {
        if (!((String) keyProto.typeUrl).equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
            ErrorReporter2.report("Wrong type URL in call to HmacProtoSerialization.parseKey");
            return null;
        }

        try {
            HmacKeyProto key = HmacKeyProto.parseFrom((ByteString) keyProto.value, ExtensionRegistryLite.getEmptyRegistry());
            if (key.getVersion() != 0) {
                throw new GeneralSecurityException("Only version 0 keys are accepted");
            }

            RecoveredWorkbook paramsBuilder = HmacParams.builder();
            // Key size comes from the stored key value's length, not from a separate field; a
            // 32-byte value gives keySize 32.
            paramsBuilder.keySize = key.getKeyValue().size();
            paramsBuilder.tagSize = key.getParams().getTagSize();
            paramsBuilder.hashType = (HashType) HmacProtoConverter.HASH_TYPES.fromProto(key.getParams().getHash());
            paramsBuilder.variant = HmacProtoConverter.toVariant((ByteStringHolder) keyProto.outputPrefix);
            HmacParams params = paramsBuilder.build();

            // This object acts as the key builder: first takes the params, second the secret
            // bytes, third the id requirement, and build() yields the key.
            SerializedParameters builder = new SerializedParameters((byte) 6, false);
            builder.second = null;
            builder.third = null;
            builder.first = params;
            byte[] keyBytes = key.getKeyValue().toByteArray();
            builder.second = new SecretKeyBytes((byte) 6, BytesValue.copyFrom(keyBytes));
            builder.third = (Integer) keyProto.idRequirement;

            return builder.build();
        } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
            AppLogger.warn("Parsing HmacKey failed");
            throw new GeneralSecurityException("Parsing HmacKey failed", e);
        }
    }

    /**
     * Builds one HSSF record from the stream according to recordType. Case 3 creates an EOFRecord
     * from the constant 0 and does not read the stream. Every value outside 0 to 10 yields a
     * DefaultRowHeightRecord, so an unexpected recordType does not fail here.
     */
    @Override
    public final Record e(RecordInputStream in) {
        Record record;
        switch (this.recordType) {
            case 0: {
                record = new ArrayRecord(in);
                break;
            }
            case 1: {
                record = new FilePassRecord(in);
                break;
            }
            case 2: {
                record = new FontRecord(in);
                break;
            }
            case 3: {
                record = new EOFRecord(0);
                break;
            }
            case 4: {
                record = new ContinueRecord(in);
                break;
            }
            case 5: {
                record = new WindowOneRecord(in);
                break;
            }
            case 6: {
                record = new BackupRecord(in);
                break;
            }
            case 7: {
                record = new PaneRecord(in);
                break;
            }
            case 8: {
                record = new CodepageRecord(in);
                break;
            }
            case 9: {
                record = new DConRefRecord(in);
                break;
            }
            case 10: {
                record = new DefaultColWidthRecord(in);
                break;
            }
            default: {
                record = new DefaultRowHeightRecord(in);
            }
        }
        return record;
    }

    /**
     * Builds the MAC primitive for an HmacKey. recordType 15 wraps the key in a ChunkedHmac,
     * guarded by the FIPS check. Any other value builds an HmacPrimitive from a JCE key spec, the
     * tag size, the key's output prefix and an optional suffix.
     */
    @Override
    public final Object getPrimitive(Key3 key) throws GeneralSecurityException {
        switch (this.recordType) {
            case 15: {
                final HmacKey hmacKey = (HmacKey) key;
                // The ChunkedHmac is constructed before the check, so an exception from its
                // constructor would surface before the FIPS failure.
                ChunkedHmac primitive = new ChunkedHmac(hmacKey);
                // When this check is false, a warning is logged and GeneralSecurityException is
                // thrown instead of returning a primitive.
                if (!MiscUtils.isBoringSslFips(2)) {
                    AppLogger.warn("Can not use HMAC in FIPS-mode, as BoringCrypto module is not available.");
                    throw new GeneralSecurityException("Can not use HMAC in FIPS-mode, as BoringCrypto module is not available.");
                }

                return primitive;
            }
            default: {
                HmacKey hmacKey = (HmacKey) key;

                // The algorithm name is "HMAC" followed by the hash type's string form; if that
                // form is SHA256, the name becomes HMACSHA256.
                String formatKeyNameVersion = "HMAC".concat(String.valueOf(hmacKey.params.hashType));

                byte[] keyBytes = ((BytesValue) hmacKey.keyBytes.bytes).toByteArray();

                SecretKeySpec hmacKeySpec = new SecretKeySpec(keyBytes, "HMAC");
                HmacEngine engine = new HmacEngine(formatKeyNameVersion, hmacKeySpec);
                HmacParams params = hmacKey.params;
                int tagSize = params.tagSizeBytes;
                byte[] outputPrefix = hmacKey.outputPrefix.toByteArray();

                // The suffix stays empty for every variant except LEGACY, which gets exactly the
                // first byte of HmacPrimitive.LEGACY_SUFFIX.
                byte[] suffix = new byte[0];
                if (params.variant.equals(HmacVariant.LEGACY)) {
                    suffix = Arrays.copyOf(HmacPrimitive.LEGACY_SUFFIX, 1);
                }

                return new HmacPrimitive(engine, tagSize, outputPrefix, suffix);
            }
        }
    }
}
