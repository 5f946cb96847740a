/* Tink's X-AES-GCM key serialization: key, parameters and key template to and from their protos
   (moved out of ImageFormatDetector, which it had been merged into). */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.security.GeneralSecurityException;

public final class XAesGcmProtoSerialization {
    /**
     * Registration entries that tie the parameters class, the key type URL, the key class and the
     * key type manager to their tagged handlers; the byte tags are passed as they stand.
     */
    public static final ParametersSerializerEntry parametersSerialization = new ParametersSerializerEntry(XAesGcmParams.class, new EnumTag((byte) 11));
    public static final ProtoKeyTemplateSerialization keyTemplateSerialization = new ProtoKeyTemplateSerialization("type.googleapis.com/google.crypto.tink.XAesGcmKey", new EnumTag((byte) 12));
    public static final KeySerializerEntry keySerialization = new KeySerializerEntry(XAesGcmSecretKey.class, new EnumTag((byte) 13));
    public static final KeyTypeManagerWrapper keyTypeManager = new KeyTypeManagerWrapper("type.googleapis.com/google.crypto.tink.XAesGcmKey", new EnumTag((byte) 14));

    /**
     * A wrong type URL is warned about and yields null rather than an exception; every other
     * failure below throws GeneralSecurityException.
     */
    public static XAesGcmSecretKey parseKey(ClientConfig serialization) throws GeneralSecurityException {
        if (!((String) serialization.typeUrl).equals("type.googleapis.com/google.crypto.tink.XAesGcmKey")) {
            ErrorReporter2.warn("Wrong type URL in call to XAesGcmProtoSerialization.parseKey");
            return null;
        }
        KeyParametersProto protoKey;
        // A malformed byte string becomes a GeneralSecurityException with the protobuf error as
        // its cause.
        try {
            protoKey = KeyParametersProto.fromByteString((ByteString) serialization.value, ExtensionRegistryLite.getEmptyRegistry());
        } catch (InvalidProtocolBufferException e) {
            throw new GeneralSecurityException("Parsing XAesGcmKey failed", e);
        }
        // Only version 0 is accepted, and the key must be exactly 32 bytes long, so a 16-byte key
        // fails the second check.
        if (protoKey.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
        }
        if (protoKey.getKeyValue().size() != 32) {
            throw new GeneralSecurityException("Only 32 byte key size is accepted");
        }
        ByteStringHolder outputPrefixType = (ByteStringHolder) serialization.outputPrefixType;
        KeyVariant variant;
        // Only the TINK and RAW prefix types map to a variant; any other value throws, and the
        // message names that value.
        if (outputPrefixType == ByteStringHolder.TINK) {
            variant = KeyVariant.TINK;
        } else if (outputPrefixType == ByteStringHolder.RAW) {
            variant = KeyVariant.RAW;
        } else {
            throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType);
        }
        // The IV size comes from the proto's nested params, so 12 stays 12, and the id requirement
        // is passed through from the serialization unchanged.
        XAesGcmParams parameters = XAesGcmParams.create(variant, protoKey.getParams().getIvSize());
        return XAesGcmSecretKey.create(parameters, new KeyMaterialWrapper((byte) 6, SecretKeyBytes.wrap(protoKey.getKeyValue().toByteArray())), (Integer) serialization.idRequirement);
    }

    /**
     * The serialization's second field holds the type URL, its first the proto bytes and its third
     * the output prefix type.
     */
    public static XAesGcmParams parseParameters(SerializedParameters serialization) throws GeneralSecurityException {
        String typeUrl = (String) serialization.second;
        if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.XAesGcmKey")) {
            // Unlike parseKey, the warning names the offending URL before null is returned.
            ErrorReporter2.warn(CodeUtils.concatTwo("Wrong type URL in call to XAesGcmProtoSerialization.parseParameters: ", typeUrl));
            return null;
        }
        VersionedParams params;
        try {
            params = VersionedParams.parseFrom((ByteString) serialization.first, ExtensionRegistryLite.getEmptyRegistry());
        } catch (InvalidProtocolBufferException e) {
            throw new GeneralSecurityException("Parsing XAesGcmParameters failed: ", e);
        }
        // Only version 0 is accepted; unlike keys, parameters carry no key bytes to check.
        if (params.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 parameters are accepted");
        }
        ByteStringHolder outputPrefixType = (ByteStringHolder) serialization.third;
        KeyVariant variant;
        if (outputPrefixType == ByteStringHolder.TINK) {
            variant = KeyVariant.TINK;
        } else if (outputPrefixType == ByteStringHolder.RAW) {
            variant = KeyVariant.RAW;
        } else {
            throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType);
        }
        // Builds the parameters from the variant and IV size alone, the same call parseKey makes
        // before it attaches the key bytes.
        return XAesGcmParams.create(variant, params.getParams().getIvSize());
    }

    /**
     * Builds the key proto from the raw key bytes plus nested params holding the IV size, then
     * serializes it; no version field is set here.
     */
    public static ClientConfig serializeKey(XAesGcmSecretKey key) throws GeneralSecurityException {
        ProtoBuilder2<KeyParametersProto> keyProtoBuilder = KeyParametersProto.newBuilder();
        byte[] rawKeyBytes = ((SecretKeyBytes) key.keyBytes.secret).getBytes();
        ByteString keyValue = ByteString.copyFrom(rawKeyBytes);
        keyProtoBuilder.edit().setKeyValue(keyValue);
        ProtoBuilder2<AesGcmParamsProto> aesGcmParamsBuilder = AesGcmParamsProto.newBuilder();
        XAesGcmParams parameters = key.parameters;
        int ivSize = parameters.ivSizeBytes;
        aesGcmParamsBuilder.edit().setIvSize(ivSize);
        AesGcmParamsProto paramsProto = aesGcmParamsBuilder.build();
        keyProtoBuilder.edit().setParams(paramsProto);
        ByteString serializedKey = keyProtoBuilder.build().toByteString();

        // X-AES-GCM keys are always tagged as symmetric key material.
        KeyMaterialKind keyType = KeyMaterialKind.SYMMETRIC;
        ByteStringHolder outputPrefixType;
        KeyVariant variant = parameters.variant;
        // The inverse of the mapping in parseKey, so a key round-trips with the same variant;
        // variants other than TINK and RAW throw.
        if (variant == KeyVariant.TINK) {
            outputPrefixType = ByteStringHolder.TINK;
        } else if (variant == KeyVariant.RAW) {
            outputPrefixType = ByteStringHolder.RAW;
        } else {
            throw new GeneralSecurityException("Unable to serialize variant: " + variant);
        }
        // The id requirement is copied from the key as it is.
        return ClientConfig.create("type.googleapis.com/google.crypto.tink.XAesGcmKey", serializedKey, keyType, outputPrefixType, key.idRequirement);
    }

    /**
     * Maps the variant before building any proto, so an unsupported variant throws before any work
     * is done.
     */
    public static SerializedParameters serializeParameters(XAesGcmParams parameters) throws GeneralSecurityException {
        ByteStringHolder outputPrefixType;
        KeyVariant variant = parameters.variant;
        if (variant == KeyVariant.TINK) {
            outputPrefixType = ByteStringHolder.TINK;
        } else if (variant == KeyVariant.RAW) {
            outputPrefixType = ByteStringHolder.RAW;
        } else {
            throw new GeneralSecurityException("Unable to serialize variant: " + variant);
        }
        // The outer proto carries only the nested params with the IV size; no version is set,
        // matching serializeKey.
        ProtoBuilder2<VersionedParams> builder = VersionedParams.newBuilder();
        ProtoBuilder2<AesGcmParamsProto> aesGcmParamsBuilder = AesGcmParamsProto.newBuilder();
        int ivSize = parameters.ivSizeBytes;
        aesGcmParamsBuilder.edit().setIvSize(ivSize);
        AesGcmParamsProto paramsProto = aesGcmParamsBuilder.build();
        builder.edit().setParams(paramsProto);
        return SerializedParameters.create("type.googleapis.com/google.crypto.tink.XAesGcmKey", outputPrefixType, builder.build().toByteString());
    }
}
