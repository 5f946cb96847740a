/*
 * Converts keys and key parameters to and from serialized forms. Each call looks up an entry and
 * dispatches on its variant to a fixed per-algorithm routine. Serializers are found by the runtime
 * class of the object, and parsers by the type string inside the serialized form. Any miss raises
 * a GeneralSecurityException naming the class or type. The four maps are set once at construction
 * and never written by this class afterwards.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

public final class KeyConverterRegistry implements KeyConverter {
    public final Map keySerializers;
    public final Map keyFormatSerializers;
    public final Map keyParsers;
    public final Map parametersParsers;

    /**
     * The arguments must come in this order: key serializers, key format serializers, key parsers,
     * parameters parsers; each passes through ChainBuilder.copyOf.
     */
    public KeyConverterRegistry(HashMap keySerializers, HashMap keyFormatSerializers, HashMap keyParsers, HashMap parametersParsers) {
        this.keySerializers = ChainBuilder.copyOf(keySerializers);
        this.keyFormatSerializers = ChainBuilder.copyOf(keyFormatSerializers);
        this.keyParsers = ChainBuilder.copyOf(keyParsers);
        this.parametersParsers = ChainBuilder.copyOf(parametersParsers);
    }

    /**
     * The lookup uses the exact runtime class, so a subclass of a registered key class finds no
     * entry. Variant numbers are local to each map: here 3 selects Gamma and 5 Beta, while the
     * other methods number them differently. An entry's variant must therefore be chosen for the
     * map it lives in.
     */
    @Override
    public final SerializedKey serializeKey(KeyValue keyValue) throws GeneralSecurityException {
        Class<?> class_ = keyValue.getClass();
        KeySerializerEntry keySerializerEntry = (KeySerializerEntry) this.keySerializers.get(class_);
        if (keySerializerEntry != null) {
            switch (keySerializerEntry.variant) {
                case 0:
                    return AlphaSerialization.serializeKey((AlphaKey) keyValue);
                case 1:
                    return ChaChaSerialization.serializeKey((ChaChaKey) keyValue);
                case 2:
                    return XChaChaSerialization.serializeKey((XChaChaKey) keyValue);
                case 3:
                    return GammaSerialization.serializeKey((GammaKey) keyValue);
                case 4:
                    return DeltaSerialization.serializeKey((DeltaKey) keyValue);
                case 5:
                    return BetaSerialization.serializeKey((BetaKey) keyValue);
                // Any variant not listed, including a negative one, goes to the Epsilon routine.
                default:
                    return EpsilonSerialization.serializeKey((EpsilonKey) keyValue);
            }
        }
        throw new GeneralSecurityException(Texts.concat("No Key serializer for ", String.valueOf(class_), " available"));
    }

    /**
     * Variant 2 is Beta here. ChaCha and XChaCha parameters are built inline from a fixed type
     * URL, the converted variant and a freshly built key format.
     */
    @Override
    public final EventUploader serializeParameters(KeyFormatSpec keyFormatSpec) throws GeneralSecurityException {
        Class<?> class_ = keyFormatSpec.getClass();
        FormatSerializerEntry formatSerializerEntry = (FormatSerializerEntry) this.keyFormatSerializers.get(class_);
        if (formatSerializerEntry != null) {
            switch (formatSerializerEntry.variant) {
                case 0:
                    return AlphaSerialization.serializeParameters((AlphaParameters) keyFormatSpec);
                case 1:
                    return EventUploader.create("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key", ChaChaSerialization.convertVariant(((ChaChaParameters) keyFormatSpec).variant), ChaChaKeyFormat.newBuilder().build());
                case 2:
                    return BetaSerialization.serializeParameters((BetaParameters) keyFormatSpec);
                case 3:
                    return EventUploader.create("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key", XChaChaSerialization.convertVariant(((XChaChaParameters) keyFormatSpec).variant), XChaChaKeyFormat.newBuilder().build());
                case 4:
                    return GammaSerialization.serializeParameters((GammaParameters) keyFormatSpec);
                case 5:
                    return DeltaSerialization.serializeParameters((DeltaParameters) keyFormatSpec);
                default:
                    return EpsilonSerialization.serializeParameters((EpsilonParameters) keyFormatSpec);
            }
        }
        throw new GeneralSecurityException(Texts.concat("No Key Format serializer for ", String.valueOf(class_), " available"));
    }

    /**
     * Keyed by the serialized key's type string; variant 3 selects Beta here, not Gamma as in
     * serializeKey.
     */
    @Override
    public final KeyValue parseKey(SerializedKey serializedKey) throws GeneralSecurityException {
        String string = (String) serializedKey.keyType;
        KeyParserEntry keyParserEntry = (KeyParserEntry) this.keyParsers.get(string);
        if (keyParserEntry != null) {
            switch (keyParserEntry.variant) {
                case 0:
                    return AlphaSerialization.parseKey(serializedKey);
                case 1:
                    return ChaChaSerialization.parseKey(serializedKey);
                case 2:
                    return XChaChaSerialization.parseKey(serializedKey);
                case 3:
                    return BetaSerialization.parseKey(serializedKey);
                case 4:
                    return GammaSerialization.parseKey(serializedKey);
                case 5:
                    return DeltaSerialization.parseKey(serializedKey);
                default:
                    return EpsilonSerialization.parseKey(serializedKey);
            }
        }
        throw new GeneralSecurityException(Texts.concat("No Key Parser for requested key type ", string, " available"));
    }

    /**
     * Keyed by type string like parseKey, but variant 5 selects Beta here, while parseKey uses 3
     * for Beta.
     */
    @Override
    public final KeyFormatSpec parseParameters(EventUploader eventUploader) throws GeneralSecurityException {
        String string = (String) eventUploader.keyType;
        ParametersParserEntry parametersParserEntry = (ParametersParserEntry) this.parametersParsers.get(string);
        if (parametersParserEntry != null) {
            switch (parametersParserEntry.variant) {
                case 0:
                    return AlphaSerialization.parseParameters(eventUploader);
                case 1:
                    return ChaChaSerialization.parseParameters(eventUploader);
                case 2:
                    return XChaChaSerialization.parseParameters(eventUploader);
                case 3:
                    return GammaSerialization.parseParameters(eventUploader);
                case 4:
                    return DeltaSerialization.parseParameters(eventUploader);
                case 5:
                    return BetaSerialization.parseParameters(eventUploader);
                default:
                    return EpsilonSerialization.parseParameters(eventUploader);
            }
        }
        throw new GeneralSecurityException(Texts.concat("No Parameters Parser for requested key type ", string, " available"));
    }
}
