// RsaSsaProtoSerialization's Tink RSA-SSA roles (PKCS1/PSS key and parameters proto serialization, signer/verifier construction: the copy of Tink's signature.internal.RsaSsaPkcs1ProtoSerialization/RsaSsaPssProtoSerialization and the subtle signers, reaching their private members; and the splitter-strategy matchIterator, on a separator-less SplitIterator constructor that no longer exists); no constructor reaches them, kept out of the build
package unnamed;
import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import java.io.File;
import java.io.InvalidObjectException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Iterator;
import java.util.Objects;
import net.telrario.officereader.ui.edit.RtfEmbeddedImage;
import net.telrario.officereader.ui.edit.RtfImagePreviewRenderer;
import net.telrario.officereader.ui.edit.RtfViewerObjectPreviews;
import org.apache.logging.log4j.util.StringMap;
import org.apache.logging.log4j.util.TriConsumer;
import org.apache.poi.xdgf.usermodel.XDGFShape;
import org.apache.poi.xdgf.usermodel.shape.ShapeVisitorAcceptor;
import org.apache.xmlbeans.impl.values.XmlValueOutOfRangeException;

/**
 * Each instance plays the role its variant selects: serializeKey, parseKey and getPrimitive each
 * switch on it, while serializeParameters, parseParameters and matchIterator take the same path
 * for every variant.
 */
final class RsaSsaProtoSerializationDeadRoles {
    /**
     * Each method reads this value on its own, so one value means different things in different
     * methods. Variant 1 serializes a PKCS1 private key, but in parseKey and getPrimitive it falls
     * to the default branch, which reads a PSS private key or builds a PSS verifier.
     */
    public final byte variant;

    RsaSsaProtoSerializationDeadRoles(byte variant) {
        this.variant = variant;
    }

    /**
     * The returned ClientConfig carries, in this order, the type URL, the serialized proto bytes,
     * the key material kind, the output prefix type and the id requirement. parseKey reads them
     * back as typeUrl, value, outputPrefixType and idRequirement.
     */
    public final ClientConfig serializeKey(Key3 arg1) throws GeneralSecurityException {
        // Variant 1 writes an RSA SSA PKCS1 private key and 7 an RSA SSA PSS public key. Every
        // other variant writes a PSS private key. The cast throws ClassCastException if arg1 is
        // not the key class the variant expects.
        switch (this.variant) {
            case 1:
                // The PKCS1 private key data holds its public key and six secret components, each
                // in a holder whose value field holds the BigInteger.
                RsaSsaPkcs1PrivateKeyData keyData = (RsaSsaPkcs1PrivateKeyData) arg1;
                ProtoBuilder2 k = RsaSsaPkcs1PrivateKeyProto.newBuilder();
                // copyOnWrite runs before every setter so that the builder edits its own instance,
                // not a message already returned by build().
                ((RsaSsaPkcs1PrivateKeyProto) k.edit()).setDefaultVersion();
                // The public key is converted to its own proto and embedded whole, so parseKey
                // later takes the modulus, exponent and hash type from this nested message.
                RsaSsaPkcs1PublicKeyProto publicKeyProtoC = RsaSsaPkcs1Helper.toPublicKeyProto(keyData.publicKey);
                ((RsaSsaPkcs1PrivateKeyProto) k.edit()).setPublicKey(publicKeyProtoC);
                // encodeBigInteger turns each secret BigInteger into the bytes stored in the
                // proto. parseKey turns them back with toSecretBigInteger, so the two helpers have
                // to agree on the byte format.
                ByteString g = RsaSsaPkcs1Helper.encodeBigInteger((BigInteger) keyData.privateExponent.value);
                ((RsaSsaPkcs1PrivateKeyProto) k.edit()).setD(g);
                ByteString g2 = RsaSsaPkcs1Helper.encodeBigInteger((BigInteger) keyData.primeP.value);
                ((RsaSsaPkcs1PrivateKeyProto) k.edit()).setP(g2);
                ByteString g3 = RsaSsaPkcs1Helper.encodeBigInteger((BigInteger) keyData.primeQ.value);
                ((RsaSsaPkcs1PrivateKeyProto) k.edit()).setQ(g3);
                ByteString g4 = RsaSsaPkcs1Helper.encodeBigInteger((BigInteger) keyData.primeExponentP.value);
                ((RsaSsaPkcs1PrivateKeyProto) k.edit()).setDp(g4);
                ByteString g5 = RsaSsaPkcs1Helper.encodeBigInteger((BigInteger) keyData.primeExponentQ.value);
                ((RsaSsaPkcs1PrivateKeyProto) k.edit()).setDq(g5);
                // The CRT coefficient is the last of the six. Protobuf fields are read back by
                // name (getD, getP and so on), so the order of these setters does not matter to
                // parseKey.
                ByteString g6 = RsaSsaPkcs1Helper.encodeBigInteger((BigInteger) keyData.crtCoefficient.value);
                ((RsaSsaPkcs1PrivateKeyProto) k.edit()).setCrt(g6);
                // The output prefix type comes from the variant in the public key's parameters.
                // parseKey maps it back through toVariant.
                return ClientConfig.create("type.googleapis.com/google.crypto.tink.RsaSsaPkcs1PrivateKey", ((RsaSsaPkcs1PrivateKeyProto) k.build()).toByteString(), KeyMaterialKind.ASYMMETRIC_PRIVATE, RsaSsaPkcs1Helper.toOutputPrefixType(keyData.publicKey.parameters.variant), keyData.idRequirement());
            case 7:
                // Unlike case 1, the id requirement is read as a field of the public key data, and
                // the key material kind is ASYMMETRIC_PUBLIC.
                RsaSsaPssPublicKeyData keyData2 = (RsaSsaPssPublicKeyData) arg1;
                // A public key carries no secret fields; only the public key proto is written.
                return ClientConfig.create("type.googleapis.com/google.crypto.tink.RsaSsaPssPublicKey", RsaSsaPssHelper.toPublicKeyProto(keyData2).toByteString(), KeyMaterialKind.ASYMMETRIC_PUBLIC, RsaSsaPssHelper.toOutputPrefixType(keyData2.parameters.variant), keyData2.idRequirement);
            default:
                // The field mapping matches the RSAPrivateCrtKeySpec built in getPrimitive: third
                // is d, first is p, second is q, fourth is dp, fifth is dq and sixth is the CRT
                // coefficient. Swapping two of them gives a key that fails to sign.
                ScopeBindings key = (ScopeBindings) arg1;
                // The PSS private proto is filled the same way as the PKCS1 one in case 1, with
                // edit() called before each setter.
                ProtoBuilder2 k2 = RsaSsaPssPrivateKeyProto.newBuilder();
                ((RsaSsaPssPrivateKeyProto) k2.edit()).setDefaultVersion();
                // key.source is the PSS public key, which also supplies the variant and the id
                // requirement passed to ClientConfig.create below.
                RsaSsaPssPublicKeyProto publicKeyProtoD = RsaSsaPssHelper.toPublicKeyProto(key.source);
                ((RsaSsaPssPrivateKeyProto) k2.edit()).setPublicKey(publicKeyProtoD);
                ByteString g7 = RsaSsaPssHelper.encodeBigInteger((BigInteger) key.third.value);
                ((RsaSsaPssPrivateKeyProto) k2.edit()).setD(g7);
                ByteString g8 = RsaSsaPssHelper.encodeBigInteger((BigInteger) key.first.value);
                ((RsaSsaPssPrivateKeyProto) k2.edit()).setP(g8);
                ByteString g9 = RsaSsaPssHelper.encodeBigInteger((BigInteger) key.second.value);
                ((RsaSsaPssPrivateKeyProto) k2.edit()).setQ(g9);
                ByteString g10 = RsaSsaPssHelper.encodeBigInteger((BigInteger) key.fourth.value);
                ((RsaSsaPssPrivateKeyProto) k2.edit()).setDp(g10);
                ByteString g11 = RsaSsaPssHelper.encodeBigInteger((BigInteger) key.fifth.value);
                ((RsaSsaPssPrivateKeyProto) k2.edit()).setDq(g11);
                ByteString g12 = RsaSsaPssHelper.encodeBigInteger((BigInteger) key.sixth.value);
                ((RsaSsaPssPrivateKeyProto) k2.edit()).setCrt(g12);
                // This type URL has to match the one parseKey's default branch accepts; any other
                // URL makes parseKey report a wrong type URL.
                return ClientConfig.create("type.googleapis.com/google.crypto.tink.RsaSsaPssPrivateKey", ((RsaSsaPssPrivateKeyProto) k2.build()).toByteString(), KeyMaterialKind.ASYMMETRIC_PRIVATE, RsaSsaPssHelper.toOutputPrefixType(key.source.parameters.variant), key.source.idRequirement);
        }
    }

    /**
     * Writes the PSS hash and salt settings (through toParamsProto), the modulus size and the
     * public exponent into one proto. It returns that proto with the PSS private key type URL and
     * with the output prefix type derived from the parameters' variant.
     */
    public final SerializedParameters serializeParameters(KeyParameters arg1) throws GeneralSecurityException {
        RsaSsaPssParameters params = (RsaSsaPssParameters) arg1;
        // The output prefix type travels beside the proto bytes, not inside them; parseParameters
        // reads it back from the holder and maps it to a variant with toVariant.
        ByteStringHolder outputPrefixType = RsaSsaPssHelper.toOutputPrefixType(params.variant);
        ProtoBuilder2 builder = RsaSsaPssParametersProto.newBuilder();
        RsaSsaPssParamsProtoHelper rsaSsaPssParamsProtoHelper = RsaSsaPssHelper.toParamsProto(params);
        ((RsaSsaPssParametersProto) builder.edit()).setParams(rsaSsaPssParamsProtoHelper);
        // The modulus size is written as given. parseKey instead derives it from the bit length of
        // n.
        int modulusSizeBits = params.modulusSizeBits;
        ((RsaSsaPssParametersProto) builder.edit()).setModulusSizeInBits(modulusSizeBits);
        // The public exponent is encoded with the same helper as the key's secret components, and
        // parseParameters decodes it with UnsignedBigIntegers.fromBytes.
        ByteString g = RsaSsaPssHelper.encodeBigInteger(params.publicExponent);
        ((RsaSsaPssParametersProto) builder.edit()).setPublicExponent(g);
        return SerializedParameters.forParameters("type.googleapis.com/google.crypto.tink.RsaSsaPssPrivateKey", outputPrefixType, ((RsaSsaPssParametersProto) builder.build()).toByteString());
    }

    /**
     * Reverses serializeParameters: checks the type URL, parses the proto and rebuilds
     * RsaSsaPssParameters field by field. The variant field of this object plays no part.
     */
    public final KeyParameters parseParameters(SerializedParameters parameters) throws GeneralSecurityException {
        // In this holder, second is the type URL, first the serialized bytes and third the output
        // prefix type.
        String typeUrl = (String) parameters.second;
        // The comparison is exact, so any other type URL, the PKCS1 ones included, goes to the
        // failure report below.
        if (typeUrl.equals("type.googleapis.com/google.crypto.tink.RsaSsaPssPrivateKey")) {
            RsaSsaPssParametersProto parseFrom;
            try {
                if (false) {
                    throw (InvalidProtocolBufferException) null;
                }
                // With the empty extension registry no protobuf extensions are recognised.
                // Malformed bytes raise InvalidProtocolBufferException, which is wrapped below.
                parseFrom = RsaSsaPssParametersProto.parseFrom((ByteString) parameters.first, ExtensionRegistryLite.getEmptyRegistry());
            } catch (InvalidProtocolBufferException e) {
                // The protobuf parse error is kept as the cause.
                throw new GeneralSecurityException("Parsing RsaSsaPssParameters failed: ", e);
            }
            // The builder's fields are assigned directly, and build() then makes the same
            // parameters type that parseKey's PSS branches produce.
            RsaSsaPssParametersBuilder b = RsaSsaPssParameters.builder();
            EnumTypeConverter enumTypeConverter = RsaSsaPssHelper.HASH_TYPE_CONVERTER;
            // The signature hash and the MGF1 hash are converted separately with the same
            // converter, so they may differ here.
            b.sigHashType = (HashType) enumTypeConverter.fromProtoEnum(parseFrom.getParams().getSigHash());
            b.mgf1HashType = (HashType) enumTypeConverter.fromProtoEnum(parseFrom.getParams().getMgf1Hash());
            b.publicExponent = UnsignedBigIntegers.fromBytes(parseFrom.getPublicExponent().toByteArray());
            b.modulusSizeBits = parseFrom.getModulusSizeInBits();
            // The salt length goes through a setter, unlike the other fields, which are assigned
            // directly.
            b.setSaltLengthBytes(parseFrom.getParams().getSaltLength());
            // toVariant maps the stored output prefix type back to the variant that
            // serializeParameters encoded with toOutputPrefixType.
            b.variant = RsaSsaPssHelper.toVariant((ByteStringHolder) parameters.third);
            return b.build();
        }
        // A wrong URL goes to ErrorReporter2.fail; null is returned only if that call returns.
        ErrorReporter2.fail(CodeUtils.concatTwo("Wrong type URL in call to RsaSsaPssProtoSerialization.parseParameters: ", typeUrl));
        return null;
    }

    /**
     * Mirrors serializeKey. Each branch checks the type URL, parses the proto, rejects any version
     * other than 0, rebuilds the parameters from the public part and then builds the key object.
     */
    public final Key3 parseKey(ClientConfig arg1) throws GeneralSecurityException {
        // Variant 0 reads a PKCS1 public key, 2 a PKCS1 private key and 8 a PSS public key. Every
        // other variant reads a PSS private key. Each branch accepts only its own type URL.
        switch (this.variant) {
            case 0:
                // serializeKey put the type URL in this field through ClientConfig.create.
                String typeUrl = (String) arg1.typeUrl;
                if (typeUrl.equals("type.googleapis.com/google.crypto.tink.RsaSsaPkcs1PublicKey")) {
                    try {
                        if (false) {
                            throw (InvalidProtocolBufferException) null;
                        }
                        // Parses arg1.value, the bytes serializeKey produced with toByteString.
                        RsaSsaPkcs1PublicKeyProto rsaSsaPkcs1PublicKeyProto = RsaSsaPkcs1PublicKeyProto.parseFrom((ByteString) arg1.value, ExtensionRegistryLite.getEmptyRegistry());
                        // Only version 0 is accepted; any other version is rejected before any
                        // field is read.
                        if (rsaSsaPkcs1PublicKeyProto.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        // The modulus size is taken from n itself, not stored separately. For
                        // example, n = 197 (0xC5) has bitLength 8.
                        BigInteger a = UnsignedBigIntegers.fromBytes(rsaSsaPkcs1PublicKeyProto.getN().toByteArray());
                        // Because the size is computed from n, modulusSizeBits always matches the
                        // modulus that is actually stored.
                        int bitLength = a.bitLength();
                        RsaSsaPkcs1ParametersBuilder b = RsaSsaPkcs1Parameters.builder();
                        // PKCS1 parameters carry a single hash type, unlike PSS with its separate
                        // signature and MGF1 hashes.
                        b.hashType = (DigestAlgorithm) RsaSsaPkcs1Helper.HASH_TYPE_CONVERTER.fromProtoEnum(rsaSsaPkcs1PublicKeyProto.getParams().getHashType());
                        b.publicExponent = UnsignedBigIntegers.fromBytes(rsaSsaPkcs1PublicKeyProto.getE().toByteArray());
                        b.modulusSizeBits = bitLength;
                        // The output prefix type stored beside the proto bytes decides the
                        // variant, as in parseParameters.
                        b.variant = RsaSsaPkcs1Helper.toVariant((ByteStringHolder) arg1.outputPrefixType);
                        RsaSsaPkcs1Parameters a2 = b.build();
                        // The holder carries the parameters in first, the modulus in second and
                        // the id requirement in third before the public key is built.
                        SerializedParameters serializedParameters = new SerializedParameters((byte) 28, false);
                        serializedParameters.first = a2;
                        serializedParameters.second = a;
                        serializedParameters.third = (Integer) arg1.idRequirement;
                        // buildRsaSsaPkcs1PublicKey combines the parameters, the modulus and the
                        // id requirement set just above.
                        return serializedParameters.buildRsaSsaPkcs1PublicKey();
                    } catch (InvalidProtocolBufferException | IllegalArgumentException e0) {
                        throw new GeneralSecurityException("Parsing RsaSsaPkcs1PublicKey failed", e0);
                    }
                } else {
                    // Reached only for a different type URL.
                    ErrorReporter2.fail(CodeUtils.concatTwo("Wrong type URL in call to RsaSsaPkcs1ProtoSerialization.parsePublicKey: ", typeUrl));
                    return null;
                }
            case 2:
                String typeUrl2 = (String) arg1.typeUrl;
                if (typeUrl2.equals("type.googleapis.com/google.crypto.tink.RsaSsaPkcs1PrivateKey")) {
                    try {
                        if (false) {
                            throw (InvalidProtocolBufferException) null;
                        }
                        // The outer private key is parsed first. Its version and the nested public
                        // key's version are both checked before any number is read.
                        RsaSsaPkcs1PrivateKeyProto rsaSsaPkcs1PrivateKeyProto = RsaSsaPkcs1PrivateKeyProto.parseFrom((ByteString) arg1.value, ExtensionRegistryLite.getEmptyRegistry());
                        if (rsaSsaPkcs1PrivateKeyProto.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        RsaSsaPkcs1PublicKeyProto publicKey = rsaSsaPkcs1PrivateKeyProto.getPublicKey();
                        // The embedded public key carries its own version and is checked
                        // separately from the outer private key.
                        if (publicKey.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        // The modulus and public exponent come from the nested public key, so the
                        // parameters are rebuilt exactly as in case 0.
                        BigInteger a3 = UnsignedBigIntegers.fromBytes(publicKey.getN().toByteArray());
                        int modulusSizeBits = a3.bitLength();
                        BigInteger publicExponentBigInteger = UnsignedBigIntegers.fromBytes(publicKey.getE().toByteArray());
                        RsaSsaPkcs1ParametersBuilder paramsBuilder = RsaSsaPkcs1Parameters.builder();
                        paramsBuilder.hashType = (DigestAlgorithm) RsaSsaPkcs1Helper.HASH_TYPE_CONVERTER.fromProtoEnum(publicKey.getParams().getHashType());
                        paramsBuilder.publicExponent = publicExponentBigInteger;
                        paramsBuilder.modulusSizeBits = modulusSizeBits;
                        paramsBuilder.variant = RsaSsaPkcs1Helper.toVariant((ByteStringHolder) arg1.outputPrefixType);
                        RsaSsaPkcs1Parameters params = paramsBuilder.build();
                        // Builds the same public key object that case 0 would return; it then
                        // becomes the private key's publicKey.
                        SerializedParameters serializedParams = new SerializedParameters((byte) 28, false);
                        serializedParams.first = params;
                        serializedParams.second = a3;
                        serializedParams.third = (Integer) arg1.idRequirement;
                        RsaSsaPkcs1PublicKeyData rsaSsaPkcs1PublicKeyData = serializedParams.buildRsaSsaPkcs1PublicKey();
                        // The private key is assembled on a fresh builder: the public key first,
                        // then the six secret components.
                        RsaSsaPkcs1PrivateKeyBuilder builder = new RsaSsaPkcs1PrivateKeyBuilder();
                        builder.privateExponent = null;
                        builder.primeP = null;
                        builder.primeQ = null;
                        builder.primeExponentP = null;
                        builder.primeExponentQ = null;
                        builder.crtCoefficient = null;
                        builder.publicKey = rsaSsaPkcs1PublicKeyData;
                        // toSecretBigInteger wraps each proto field in a holder; serializeKey and
                        // getPrimitive read the BigInteger back through that holder's value field.
                        TaggedHolder a4 = RsaSsaPkcs1Helper.toSecretBigInteger(rsaSsaPkcs1PrivateKeyProto.getP());
                        TaggedHolder a5 = RsaSsaPkcs1Helper.toSecretBigInteger(rsaSsaPkcs1PrivateKeyProto.getQ());
                        builder.primeP = a4;
                        builder.primeQ = a5;
                        // Only which field each value lands in matters, not the order of these
                        // assignments.
                        builder.privateExponent = RsaSsaPkcs1Helper.toSecretBigInteger(rsaSsaPkcs1PrivateKeyProto.getD());
                        TaggedHolder a6 = RsaSsaPkcs1Helper.toSecretBigInteger(rsaSsaPkcs1PrivateKeyProto.getDp());
                        TaggedHolder a7 = RsaSsaPkcs1Helper.toSecretBigInteger(rsaSsaPkcs1PrivateKeyProto.getDq());
                        builder.primeExponentP = a6;
                        builder.primeExponentQ = a7;
                        builder.crtCoefficient = RsaSsaPkcs1Helper.toSecretBigInteger(rsaSsaPkcs1PrivateKeyProto.getCrt());
                        // An IllegalArgumentException from build() is wrapped below like a parse
                        // failure.
                        return builder.build();
                    } catch (InvalidProtocolBufferException | IllegalArgumentException e1) {
                        throw new GeneralSecurityException("Parsing RsaSsaPkcs1PrivateKey failed", e1);
                    }
                } else {
                    ErrorReporter2.fail(CodeUtils.concatTwo("Wrong type URL in call to RsaSsaPkcs1ProtoSerialization.parsePrivateKey: ", typeUrl2));
                    return null;
                }
            case 8:
                String typeUrl3 = (String) arg1.typeUrl;
                // The same steps as case 0, on the PSS proto, which also carries an MGF1 hash and
                // a salt length.
                if (typeUrl3.equals("type.googleapis.com/google.crypto.tink.RsaSsaPssPublicKey")) {
                    try {
                        if (false) {
                            throw (InvalidProtocolBufferException) null;
                        }
                        RsaSsaPssPublicKeyProto rsaSsaPssPublicKeyProto = RsaSsaPssPublicKeyProto.parseFrom((ByteString) arg1.value, ExtensionRegistryLite.getEmptyRegistry());
                        if (rsaSsaPssPublicKeyProto.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        BigInteger a8 = UnsignedBigIntegers.fromBytes(rsaSsaPssPublicKeyProto.getN().toByteArray());
                        int bitLength1 = a8.bitLength();
                        RsaSsaPssParametersBuilder b1 = RsaSsaPssParameters.builder();
                        EnumTypeConverter enumTypeConverter = RsaSsaPssHelper.HASH_TYPE_CONVERTER;
                        // As in parseParameters, the two hashes are converted separately, so a
                        // public key with different signature and MGF1 hashes is parsed as stored.
                        b1.sigHashType = (HashType) enumTypeConverter.fromProtoEnum(rsaSsaPssPublicKeyProto.getParams().getSigHash());
                        b1.mgf1HashType = (HashType) enumTypeConverter.fromProtoEnum(rsaSsaPssPublicKeyProto.getParams().getMgf1Hash());
                        b1.publicExponent = UnsignedBigIntegers.fromBytes(rsaSsaPssPublicKeyProto.getE().toByteArray());
                        b1.modulusSizeBits = bitLength1;
                        b1.setSaltLengthBytes(rsaSsaPssPublicKeyProto.getParams().getSaltLength());
                        b1.variant = RsaSsaPssHelper.toVariant((ByteStringHolder) arg1.outputPrefixType);
                        RsaSsaPssParameters a9 = b1.build();
                        // The holder is created with kind 29 rather than the 28 used for PKCS1,
                        // and buildRsaSsaPssPublicKey reads first, second and third from it.
                        SerializedParameters serializedParameters = new SerializedParameters((byte) 29, false);
                        serializedParameters.first = a9;
                        serializedParameters.second = a8;
                        serializedParameters.third = (Integer) arg1.idRequirement;
                        return serializedParameters.buildRsaSsaPssPublicKey();
                    } catch (InvalidProtocolBufferException | IllegalArgumentException e2) {
                        throw new GeneralSecurityException("Parsing RsaSsaPssPublicKey failed", e2);
                    }
                } else {
                    ErrorReporter2.fail(CodeUtils.concatTwo("Wrong type URL in call to RsaSsaPssProtoSerialization.parsePublicKey: ", typeUrl3));
                    return null;
                }
            default:
                String typeUrl4 = (String) arg1.typeUrl;
                // Combines case 8's rebuild of the parameters with case 2's handling of the nested
                // public key and the secret components.
                if (typeUrl4.equals("type.googleapis.com/google.crypto.tink.RsaSsaPssPrivateKey")) {
                    try {
                        if (false) {
                            throw (InvalidProtocolBufferException) null;
                        }
                        RsaSsaPssPrivateKeyProto rsaSsaPssPrivateKeyProto = RsaSsaPssPrivateKeyProto.parseFrom((ByteString) arg1.value, ExtensionRegistryLite.getEmptyRegistry());
                        if (rsaSsaPssPrivateKeyProto.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        // The nested public key's version is checked on its own, as in case 2.
                        RsaSsaPssPublicKeyProto B = rsaSsaPssPrivateKeyProto.getPublicKey();
                        if (B.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        BigInteger a10 = UnsignedBigIntegers.fromBytes(B.getN().toByteArray());
                        int bitLength2 = a10.bitLength();
                        BigInteger a11 = UnsignedBigIntegers.fromBytes(B.getE().toByteArray());
                        RsaSsaPssParametersBuilder b2 = RsaSsaPssParameters.builder();
                        EnumTypeConverter enumTypeConverter2 = RsaSsaPssHelper.HASH_TYPE_CONVERTER;
                        b2.sigHashType = (HashType) enumTypeConverter2.fromProtoEnum(B.getParams().getSigHash());
                        b2.mgf1HashType = (HashType) enumTypeConverter2.fromProtoEnum(B.getParams().getMgf1Hash());
                        b2.publicExponent = a11;
                        b2.modulusSizeBits = bitLength2;
                        b2.setSaltLengthBytes(B.getParams().getSaltLength());
                        b2.variant = RsaSsaPssHelper.toVariant((ByteStringHolder) arg1.outputPrefixType);
                        RsaSsaPssParameters a12 = b2.build();
                        SerializedParameters serializedParameters1 = new SerializedParameters((byte) 29, false);
                        serializedParameters1.first = a12;
                        serializedParameters1.second = a10;
                        serializedParameters1.third = (Integer) arg1.idRequirement;
                        // The public key is built before the private builder is filled, as in case
                        // 2.
                        RsaSsaPssPublicKeyData publicKey2 = serializedParameters1.buildRsaSsaPssPublicKey();
                        RsaSsaPssPrivateKeyBuilder builder1 = new RsaSsaPssPrivateKeyBuilder();
                        builder1.privateExponent = null;
                        builder1.primeP = null;
                        builder1.primeQ = null;
                        builder1.primeExponentP = null;
                        builder1.primeExponentQ = null;
                        builder1.crtCoefficient = null;
                        builder1.publicKey = publicKey2;
                        TaggedHolder a13 = RsaSsaPssHelper.toSecretBigInteger(rsaSsaPssPrivateKeyProto.getP());
                        TaggedHolder a14 = RsaSsaPssHelper.toSecretBigInteger(rsaSsaPssPrivateKeyProto.getQ());
                        builder1.primeP = a13;
                        builder1.primeQ = a14;
                        builder1.privateExponent = RsaSsaPssHelper.toSecretBigInteger(rsaSsaPssPrivateKeyProto.getD());
                        TaggedHolder a15 = RsaSsaPssHelper.toSecretBigInteger(rsaSsaPssPrivateKeyProto.getDp());
                        TaggedHolder a16 = RsaSsaPssHelper.toSecretBigInteger(rsaSsaPssPrivateKeyProto.getDq());
                        builder1.primeExponentP = a15;
                        builder1.primeExponentQ = a16;
                        builder1.crtCoefficient = RsaSsaPssHelper.toSecretBigInteger(rsaSsaPssPrivateKeyProto.getCrt());
                        // An IllegalArgumentException from build() becomes a
                        // GeneralSecurityException below.
                        return builder1.build();
                    } catch (InvalidProtocolBufferException | IllegalArgumentException e3) {
                        throw new GeneralSecurityException("Parsing RsaSsaPssPrivateKey failed", e3);
                    }
                } else {
                    ErrorReporter2.fail(CodeUtils.concatTwo("Wrong type URL in call to RsaSsaPssProtoSerialization.parsePrivateKey: ", typeUrl4));
                    return null;
                }
        }
    }

    /**
     * Variant 3 builds a PKCS1 signer and checks it, 4 a PKCS1 verifier, 11 a PSS signer, and
     * every other variant a PSS verifier. Anything thrown, checked or not, leaves through
     * sneakyThrow, so the method declares no exceptions.
     */
    public final Object getPrimitive(Key3 keyObject) {
        try {
            Provider provider;
            switch (this.variant) {
                case 3:
                    RsaSsaPkcs1PrivateKeyData k = (RsaSsaPkcs1PrivateKeyData) keyObject;
                    int level = ProviderConfig.level;
                    // A preferred provider is used off Android, or on Android above SDK 21. On
                    // Android 21 and below provider stays null, and the key factory, verifier and
                    // Signature all come from MultiWrapper lookups instead.
                    if (!Objects.equals(System.getProperty("java.vendor"), "The Android Project") || (!Objects.equals(System.getProperty("java.vendor"), "The Android Project") ? null : Integer.valueOf(Build.VERSION.SDK_INT)).intValue() > 21) {
                        provider = ProviderSelector.preferred();
                    } else {
                        provider = null;
                    }
                    // With a provider the key factory comes straight from it; without one it is
                    // looked up through MultiWrapper.
                    KeyFactory keyFactory = provider != null ? KeyFactory.getInstance("RSA", provider) : (KeyFactory) MultiWrapper.reflectInstance.getInstanceFromProviders("RSA");
                    RsaSsaPkcs1PublicKeyData key = k.publicKey;
                    BigInteger a = key.modulus;
                    BigInteger b = key.parameters.publicExponent;
                    BigInteger d = (BigInteger) k.privateExponent.value;
                    BigInteger primeP = (BigInteger) k.primeP.value;
                    BigInteger b2 = (BigInteger) k.primeQ.value;
                    BigInteger b3 = (BigInteger) k.primeExponentP.value;
                    BigInteger b4 = (BigInteger) k.primeExponentQ.value;
                    BigInteger b5 = (BigInteger) k.crtCoefficient.value;
                    // The argument order is fixed by the JCE spec: modulus, public exponent,
                    // private exponent, p, q, dp, dq, CRT coefficient.
                    RSAPrivateCrtKeySpec spec = new RSAPrivateCrtKeySpec(a, b, d, primeP, b2, b3, b4, b5);
                    // The cast relies on the factory returning a CRT key for a CRT spec.
                    RSAPrivateCrtKey rSAPrivateCrtKey = (RSAPrivateCrtKey) keyFactory.generatePrivate(spec);
                    // The verifier follows the same provider choice as the key factory, so the
                    // self-check below verifies with the provider that signed.
                    PublicKeyVerifier verifier = provider != null ? ProviderRsaSsaPkcs1Verifier.createPkcs1Verifier(key, provider) : RsaSsaPkcs1Verifier.createJcePkcs1Verifier(key);
                    // The LEGACY variant signs the message with ZERO_BYTE appended, and every
                    // other variant with EMPTY. The key's output prefix goes in front of each
                    // signature.
                    RsaPkcs15Signer signer = new RsaPkcs15Signer(rSAPrivateCrtKey, key.parameters.hashType, k.outputPrefix().getBytes(), key.parameters.variant.equals(RsaSsaPkcs1Variant.LEGACY) ? RsaPkcs15Signer.ZERO_BYTE : RsaPkcs15Signer.EMPTY, verifier, provider);
                    // The algorithm name and provider are read back from the signer, so the
                    // self-check signs exactly as the signer will.
                    String str = signer.hashAlgorithm;
                    Provider provider2 = signer.provider;
                    // The self-check signs TEST_VECTOR with the same suffix and prefix layout as a
                    // real signature, so the verify below covers the whole output format, not just
                    // the raw RSA step.
                    Signature signatureG = provider2 != null ? Signature.getInstance(str, provider2) : (Signature) MultiWrapper.hashInstance.getInstanceFromProviders(str);
                    signatureG.initSign(signer.privateKey);
                    signatureG.update(RsaPkcs15Signer.TEST_VECTOR);
                    // An empty suffix, which every non-LEGACY key gets, adds nothing to the signed
                    // data.
                    if (signer.outputSuffix.length > 0) {
                        signatureG.update(signer.outputSuffix);
                    }
                    byte[] signature = signatureG.sign();
                    if (signer.outputPrefix.length > 0) {
                        // For example, a 2048-bit modulus gives a 256-byte RSA signature, and a
                        // 5-byte output prefix makes the checked value 261 bytes.
                        signature = ByteArrays.concat(signer.outputPrefix, signature);
                    }
                    // Self-check: the freshly computed signature must verify with the public key.
                    try {
                        signer.keyFormat.verify(signature, RsaPkcs15Signer.TEST_VECTOR);
                    } catch (GeneralSecurityException e) {
                        // A failed self-check goes to reportFailureWithCause instead of
                        // propagating here; the signer is returned only if that call returns.
                        AppLogger.reportFailureWithCause("RSA signature computation error", e);
                    }
                    return signer;
                case 4:
                    // The PKCS1 verifier is always built through the JCE path here, without the
                    // provider choice that case 3 makes.
                    return RsaSsaPkcs1Verifier.createJcePkcs1Verifier((RsaSsaPkcs1PublicKeyData) keyObject);
                case 11:
                    ScopeBindings key2 = (ScopeBindings) keyObject;
                    Object signerResult = key2;
                    try {
                        if (false) {
                            throw (NoSuchProviderException) null;
                        }
                        // The provider-backed signer is tried first; only NoSuchProviderException
                        // leads to the fallback below.
                        signerResult = RsaSsaPssSigner.createSigner(key2);
                    } catch (NoSuchProviderException e0) {
                        // Without a provider-backed signer, build one from the key material directly.
                        KeyFactory keyFactory2 = (KeyFactory) MultiWrapper.reflectInstance.getInstanceFromProviders("RSA");
                        // The key material is read with the same field mapping that serializeKey's
                        // default branch uses.
                        BigInteger modulus = key2.source.modulus;
                        RsaSsaPssParameters params = key2.source.parameters;
                        BigInteger publicExponent = key2.source.parameters.publicExponent;
                        BigInteger d2 = (BigInteger) key2.third.value;
                        BigInteger primeP2 = (BigInteger) key2.first.value;
                        BigInteger b6 = (BigInteger) key2.second.value;
                        BigInteger b7 = (BigInteger) key2.fourth.value;
                        BigInteger b8 = (BigInteger) key2.fifth.value;
                        BigInteger b9 = (BigInteger) key2.sixth.value;
                        RSAPrivateCrtKeySpec spec2 = new RSAPrivateCrtKeySpec(modulus, publicExponent, d2, primeP2, b6, b7, b8, b9);
                        RSAPrivateCrtKey rSAPrivateCrtKey2 = (RSAPrivateCrtKey) keyFactory2.generatePrivate(spec2);
                        EnumTypeConverter enumTypeConverter = RsaSsaPssConstants.HASH_CONVERTER;
                        // The parameter hash types are converted into the subtle hash enums that
                        // the validation and the signer use.
                        SubtleHashType sigHash = (SubtleHashType) enumTypeConverter.toProtoEnum(params.sigHashType);
                        SubtleHashType mgf1Hash = (SubtleHashType) enumTypeConverter.toProtoEnum(params.mgf1HashType);
                        int i = params.saltLengthBytes;
                        byte[] outputPrefix = key2.source.outputPrefix.getBytes();
                        byte[] messageSuffix = params.variant.equals(RsaSsaPssVariant.LEGACY) ? RsaSsaPssConstants.LEGACY_SUFFIX : RsaSsaPssConstants.PLAIN_SUFFIX;
                        RsaSsaPssSigner pssSigner = new RsaSsaPssSigner();
                        // In FIPS mode construction stops here, after the failure is reported and
                        // before any validation runs.
                        if (FipsMode.isEnabled()) {
                            AppLogger.reportFailure("Can not use RSA PSS in FIPS-mode, as BoringCrypto module is not available.");
                            throw null;
                        }
                        RsaValidation.validateHashType(sigHash);
                        // PSS signing here requires the signature hash and the MGF1 hash to match,
                        // although parsing accepts keys where they differ.
                        if (!sigHash.equals(mgf1Hash)) {
                            AppLogger.reportFailure("sigHash and mgf1Hash must be the same");
                            throw null;
                        }
                        // The modulus size and public exponent are validated on the generated
                        // private key, after the hash checks.
                        RsaValidation.validateModulusSize(rSAPrivateCrtKey2.getModulus().bitLength());
                        RsaValidation.validatePublicExponent(rSAPrivateCrtKey2.getPublicExponent());
                        // The public key is rebuilt from the private key's own modulus and
                        // exponent, so the two always belong together.
                        KeyFactory keyFactory4 = (KeyFactory) MultiWrapper.reflectInstance.getInstanceFromProviders("RSA");
                        BigInteger crtModulus = rSAPrivateCrtKey2.getModulus();
                        BigInteger crtPublicExponent = rSAPrivateCrtKey2.getPublicExponent();
                        RSAPublicKey derivedPublicKey = (RSAPublicKey) keyFactory4.generatePublic(new RSAPublicKeySpec(crtModulus, crtPublicExponent));
                        // The signer's fields are set only after every check has passed.
                        pssSigner.privateKey = rSAPrivateCrtKey2;
                        pssSigner.publicKey = derivedPublicKey;
                        pssSigner.sigHash = sigHash;
                        pssSigner.mgf1Hash = mgf1Hash;
                        pssSigner.saltLength = i;
                        pssSigner.outputPrefix = outputPrefix;
                        pssSigner.messageSuffix = messageSuffix;
                        signerResult = pssSigner;
                    }
                    // Either the provider-backed signer or the one built by the fallback.
                    return signerResult;
                default:
                    RsaSsaPssPublicKeyData k2 = (RsaSsaPssPublicKeyData) keyObject;
                    Object verifierResult = k2;
                    // The converter is fetched before the try, although only the fallback uses it.
                    EnumTypeConverter enumTypeConverter2 = RsaSsaPssConstants.HASH_CONVERTER;
                    try {
                        // The provider-backed verifier is tried first. On NoSuchProviderException
                        // a JCE public key is built from the modulus and public exponent instead.
                        verifierResult = RsaSsaPssVerifierFactory.createPssVerifier(k2);
                    } catch (NoSuchProviderException e1) {
                        KeyFactory keyFactory3 = (KeyFactory) MultiWrapper.reflectInstance.getInstanceFromProviders("RSA");
                        BigInteger modulus2 = k2.modulus;
                        RsaSsaPssParameters params2 = k2.parameters;
                        BigInteger publicExponent2 = k2.parameters.publicExponent;
                        RSAPublicKeySpec spec3 = new RSAPublicKeySpec(modulus2, publicExponent2);
                        // This public key holds only the modulus and public exponent; the verifier
                        // receives the hashes, salt length, output prefix and suffix separately.
                        RSAPublicKey rSAPublicKey = (RSAPublicKey) keyFactory3.generatePublic(spec3);
                        SubtleHashType sigHash2 = (SubtleHashType) enumTypeConverter2.toProtoEnum(params2.sigHashType);
                        SubtleHashType mgf1Hash2 = (SubtleHashType) enumTypeConverter2.toProtoEnum(params2.mgf1HashType);
                        // The salt length is passed on unchanged from the parameters.
                        int i2 = params2.saltLengthBytes;
                        // LEGACY keys verify with LEGACY_SUFFIX and all others with PLAIN_SUFFIX,
                        // the same choice the PKCS1 signer makes between ZERO_BYTE and EMPTY.
                        verifierResult = new RsaSsaPssVerifier(rSAPublicKey, sigHash2, mgf1Hash2, i2, k2.outputPrefix.getBytes(), params2.variant.equals(RsaSsaPssVariant.LEGACY) ? RsaSsaPssConstants.LEGACY_SUFFIX : RsaSsaPssConstants.PLAIN_SUFFIX);
                    }
                    return verifierResult;
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally; the throw keyword only tells the compiler that
            // this path ends here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Ignores the variant and returns a new SplitIterator over the text with the given splitter.
     */
    public final Iterator matchIterator(TextSplitter arg1, CharSequence arg2) {
        return new SplitIterator(arg1, arg2);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T a no-op at runtime, and the caller infers T as
        // RuntimeException, so a checked throwable passes the compiler and is thrown unchanged.
        throw (T) thrown;
    }
}
