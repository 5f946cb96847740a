/*
 * Builds a static registry of authenticated-encryption key types once, when the class is
 * initialized. One builder object collects seven hash maps. For each of seven key types, the
 * static block registers six functions, each keyed by a parameter class, a key class or a type URL
 * string: a key creator, a primitive factory, a key serializer, a parameters serializer, a key
 * parser and a parameters parser. The four serialization maps then go into a
 * SerializationRegistry. That registry, together with the creator, type-URL and wrapper maps,
 * forms the TaggedValueHolder stored in registry. All of this runs inside the branch that first
 * adds the wrapper entry, so registry is assigned only on that path.
 */
package unnamed;

import java.util.HashMap;

public abstract class AeadPrimitiveRegistration {
    /**
     * Because it is assigned in a static initializer, the first use of this class runs the whole
     * registration, once per class loader. Other code then reads the finished holder from here.
     */
    public static TaggedValueHolder registry;

    static {
        // The builder is local to the static block. Once registry is built, only the maps passed
        // to SerializationRegistry and TaggedValueHolder stay reachable from this class.
        RsaSsaPssPrivateKeyBuilder rsaSsaPssPrivateKeyBuilder;
        rsaSsaPssPrivateKeyBuilder = new RsaSsaPssPrivateKeyBuilder();
        // Each of the seven fields gets its own new HashMap before any register call on this
        // builder. The same field values are what the two registry constructors at the end
        // receive.
        rsaSsaPssPrivateKeyBuilder.creators = new HashMap();
        rsaSsaPssPrivateKeyBuilder.typeUrlEntries = new HashMap();
        rsaSsaPssPrivateKeyBuilder.primitiveWrappers = new HashMap();
        rsaSsaPssPrivateKeyBuilder.parameterSerializers = new HashMap();
        rsaSsaPssPrivateKeyBuilder.parameterParsers = new HashMap();
        rsaSsaPssPrivateKeyBuilder.keySerializers = new HashMap();
        rsaSsaPssPrivateKeyBuilder.keyParsers = new HashMap();
        PrimitiveFactory wrapperFactory;
        // The wrapper factory is built first because it goes into the primitive-wrapper map before
        // any key type is registered.
        wrapperFactory = new PrimitiveFactory((byte) 3);
        // The raw cast lets the wrapper map be used with Class keys and PrimitiveWrapperEntry
        // values. This same local is later handed to TaggedValueHolder instead of the field being
        // read again.
        HashMap<Class, PrimitiveWrapperEntry> hashMap = (HashMap) rsaSsaPssPrivateKeyBuilder.primitiveWrappers;
        // All key-type registration and the creation of registry depend on this check. The order
        // is therefore: wrapper entry first, then the seven key types, then the two registries.
        if (!hashMap.containsKey(od.class)) {
            hashMap.put(od.class, new PrimitiveWrapperEntry(wrapperFactory));
            KeyCreatorFn creator;
            // KeyCreatorFn takes no tag, unlike the other five function classes. Every key type's
            // creator is therefore built the same way and differs only by the parameter class it
            // is registered under.
            creator = new KeyCreatorFn();
            // Each key type repeats the same six steps: creator by parameter class, primitive
            // factory and key serializer by key class, parameters serializer by parameter class,
            // then key parser and parameters parser by type URL. The argument order differs:
            // registerCreator and registerPrimitiveFactory take the function first, while the
            // other four take the key first.
            rsaSsaPssPrivateKeyBuilder.registerCreator(creator, AesCtrHmacAeadParameterSet.class);
            PrimitiveFactory factory1;
            // Within each function class, the seven tags used here are all distinct. Serializers
            // and parsers each use 0 through 6 exactly once, and primitive factories use 4 through
            // 10, with 3 taken by the wrapper factory.
            factory1 = new PrimitiveFactory((byte) 6);
            rsaSsaPssPrivateKeyBuilder.registerPrimitiveFactory(factory1, AesCtrHmacAeadKeyValue.class);
            KeySerializerFn keySerializer;
            keySerializer = new KeySerializerFn((byte) 4);
            rsaSsaPssPrivateKeyBuilder.registerKeySerializer(AesCtrHmacAeadKeyValue.class, keySerializer);
            ParametersSerializerFn parametersSerializer;
            parametersSerializer = new ParametersSerializerFn((byte) 5);
            rsaSsaPssPrivateKeyBuilder.registerParametersSerializer(AesCtrHmacAeadParameterSet.class, parametersSerializer);
            KeyParserFn keyParser;
            keyParser = new KeyParserFn((byte) 5);
            // The key parser and the parameters parser of one key type are registered under the
            // identical type URL string.
            rsaSsaPssPrivateKeyBuilder.registerKeyParser("type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey", keyParser);
            ParametersParserFn parametersParser;
            parametersParser = new ParametersParserFn((byte) 4);
            rsaSsaPssPrivateKeyBuilder.registerParametersParser("type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey", parametersParser);
            KeyCreatorFn creator2;
            creator2 = new KeyCreatorFn();
            rsaSsaPssPrivateKeyBuilder.registerCreator(creator2, AesGcmParameterSet.class);
            PrimitiveFactory factory2;
            factory2 = new PrimitiveFactory((byte) 9);
            rsaSsaPssPrivateKeyBuilder.registerPrimitiveFactory(factory2, AesGcmKeyValue.class);
            KeySerializerFn keySerializer2;
            keySerializer2 = new KeySerializerFn((byte) 5);
            rsaSsaPssPrivateKeyBuilder.registerKeySerializer(AesGcmKeyValue.class, keySerializer2);
            ParametersSerializerFn parametersSerializer2;
            parametersSerializer2 = new ParametersSerializerFn((byte) 2);
            rsaSsaPssPrivateKeyBuilder.registerParametersSerializer(AesGcmParameterSet.class, parametersSerializer2);
            KeyParserFn keyParser2;
            keyParser2 = new KeyParserFn((byte) 3);
            rsaSsaPssPrivateKeyBuilder.registerKeyParser("type.googleapis.com/google.crypto.tink.AesGcmKey", keyParser2);
            ParametersParserFn parametersParser2;
            parametersParser2 = new ParametersParserFn((byte) 5);
            rsaSsaPssPrivateKeyBuilder.registerParametersParser("type.googleapis.com/google.crypto.tink.AesGcmKey", parametersParser2);
            KeyCreatorFn creator3;
            creator3 = new KeyCreatorFn();
            // The AES-GCM-SIV, AES-EAX and ChaCha20Poly1305 blocks use one tag for all four
            // serializers and parsers (6, 0 and 1). The other blocks mix tags, so no block's tags
            // can be inferred from another's.
            rsaSsaPssPrivateKeyBuilder.registerCreator(creator3, AesGcmSivParameterSet.class);
            PrimitiveFactory factory3;
            factory3 = new PrimitiveFactory((byte) 10);
            rsaSsaPssPrivateKeyBuilder.registerPrimitiveFactory(factory3, AesGcmSivKeyValue.class);
            KeySerializerFn keySerializer3;
            keySerializer3 = new KeySerializerFn((byte) 6);
            rsaSsaPssPrivateKeyBuilder.registerKeySerializer(AesGcmSivKeyValue.class, keySerializer3);
            ParametersSerializerFn parametersSerializer3;
            parametersSerializer3 = new ParametersSerializerFn((byte) 6);
            rsaSsaPssPrivateKeyBuilder.registerParametersSerializer(AesGcmSivParameterSet.class, parametersSerializer3);
            KeyParserFn keyParser3;
            keyParser3 = new KeyParserFn((byte) 6);
            rsaSsaPssPrivateKeyBuilder.registerKeyParser("type.googleapis.com/google.crypto.tink.AesGcmSivKey", keyParser3);
            ParametersParserFn parametersParser3;
            parametersParser3 = new ParametersParserFn((byte) 6);
            rsaSsaPssPrivateKeyBuilder.registerParametersParser("type.googleapis.com/google.crypto.tink.AesGcmSivKey", parametersParser3);
            KeyCreatorFn creator4;
            creator4 = new KeyCreatorFn();
            rsaSsaPssPrivateKeyBuilder.registerCreator(creator4, AesEaxParameterSet.class);
            PrimitiveFactory factory4;
            factory4 = new PrimitiveFactory((byte) 4);
            rsaSsaPssPrivateKeyBuilder.registerPrimitiveFactory(factory4, AesEaxKeyValue.class);
            KeySerializerFn keySerializer4;
            keySerializer4 = new KeySerializerFn((byte) 0);
            rsaSsaPssPrivateKeyBuilder.registerKeySerializer(AesEaxKeyValue.class, keySerializer4);
            ParametersSerializerFn parametersSerializer4;
            parametersSerializer4 = new ParametersSerializerFn((byte) 0);
            rsaSsaPssPrivateKeyBuilder.registerParametersSerializer(AesEaxParameterSet.class, parametersSerializer4);
            KeyParserFn keyParser4;
            keyParser4 = new KeyParserFn((byte) 0);
            rsaSsaPssPrivateKeyBuilder.registerKeyParser("type.googleapis.com/google.crypto.tink.AesEaxKey", keyParser4);
            ParametersParserFn parametersParser4;
            parametersParser4 = new ParametersParserFn((byte) 0);
            rsaSsaPssPrivateKeyBuilder.registerParametersParser("type.googleapis.com/google.crypto.tink.AesEaxKey", parametersParser4);
            KeyCreatorFn creator5;
            creator5 = new KeyCreatorFn();
            // ChaCha20Poly1305 and XChaCha20Poly1305 have separate parameter classes, key classes
            // and type URLs, so they are distinct entries in every map.
            rsaSsaPssPrivateKeyBuilder.registerCreator(creator5, ChaCha20Poly1305ParameterSet.class);
            PrimitiveFactory factory5;
            factory5 = new PrimitiveFactory((byte) 5);
            rsaSsaPssPrivateKeyBuilder.registerPrimitiveFactory(factory5, ChaCha20Poly1305KeyValue.class);
            KeySerializerFn keySerializer5;
            keySerializer5 = new KeySerializerFn((byte) 1);
            rsaSsaPssPrivateKeyBuilder.registerKeySerializer(ChaCha20Poly1305KeyValue.class, keySerializer5);
            ParametersSerializerFn parametersSerializer5;
            parametersSerializer5 = new ParametersSerializerFn((byte) 1);
            rsaSsaPssPrivateKeyBuilder.registerParametersSerializer(ChaCha20Poly1305ParameterSet.class, parametersSerializer5);
            KeyParserFn keyParser5;
            keyParser5 = new KeyParserFn((byte) 1);
            rsaSsaPssPrivateKeyBuilder.registerKeyParser("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key", keyParser5);
            ParametersParserFn parametersParser5;
            parametersParser5 = new ParametersParserFn((byte) 1);
            rsaSsaPssPrivateKeyBuilder.registerParametersParser("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key", parametersParser5);
            KeyCreatorFn creator6;
            creator6 = new KeyCreatorFn();
            rsaSsaPssPrivateKeyBuilder.registerCreator(creator6, XChaCha20Poly1305ParameterSet.class);
            PrimitiveFactory factory6;
            factory6 = new PrimitiveFactory((byte) 7);
            rsaSsaPssPrivateKeyBuilder.registerPrimitiveFactory(factory6, XChaCha20Poly1305KeyValue.class);
            KeySerializerFn keySerializer6;
            keySerializer6 = new KeySerializerFn((byte) 2);
            rsaSsaPssPrivateKeyBuilder.registerKeySerializer(XChaCha20Poly1305KeyValue.class, keySerializer6);
            ParametersSerializerFn parametersSerializer6;
            parametersSerializer6 = new ParametersSerializerFn((byte) 3);
            rsaSsaPssPrivateKeyBuilder.registerParametersSerializer(XChaCha20Poly1305ParameterSet.class, parametersSerializer6);
            KeyParserFn keyParser6;
            keyParser6 = new KeyParserFn((byte) 2);
            rsaSsaPssPrivateKeyBuilder.registerKeyParser("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key", keyParser6);
            ParametersParserFn parametersParser6;
            parametersParser6 = new ParametersParserFn((byte) 2);
            rsaSsaPssPrivateKeyBuilder.registerParametersParser("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key", parametersParser6);
            KeyCreatorFn creator7;
            creator7 = new KeyCreatorFn();
            // In the X-AES-GCM block, the key serializer and parameters parser use 3, while the
            // parameters serializer and key parser use 4.
            rsaSsaPssPrivateKeyBuilder.registerCreator(creator7, XAesGcmParameterSet.class);
            PrimitiveFactory factory7;
            factory7 = new PrimitiveFactory((byte) 8);
            rsaSsaPssPrivateKeyBuilder.registerPrimitiveFactory(factory7, XAesGcmKeyValue.class);
            KeySerializerFn keySerializer7;
            keySerializer7 = new KeySerializerFn((byte) 3);
            rsaSsaPssPrivateKeyBuilder.registerKeySerializer(XAesGcmKeyValue.class, keySerializer7);
            ParametersSerializerFn parametersSerializer7;
            parametersSerializer7 = new ParametersSerializerFn((byte) 4);
            rsaSsaPssPrivateKeyBuilder.registerParametersSerializer(XAesGcmParameterSet.class, parametersSerializer7);
            KeyParserFn keyParser7;
            keyParser7 = new KeyParserFn((byte) 4);
            rsaSsaPssPrivateKeyBuilder.registerKeyParser("type.googleapis.com/google.crypto.tink.XAesGcmKey", keyParser7);
            ParametersParserFn parametersParser7;
            parametersParser7 = new ParametersParserFn((byte) 3);
            rsaSsaPssPrivateKeyBuilder.registerParametersParser("type.googleapis.com/google.crypto.tink.XAesGcmKey", parametersParser7);
            SerializationRegistry serializationRegistry;
            // Only the four serialization maps go into SerializationRegistry; the creator and
            // type-URL maps go directly into TaggedValueHolder.
            serializationRegistry = new SerializationRegistry((HashMap) rsaSsaPssPrivateKeyBuilder.parameterSerializers, (HashMap) rsaSsaPssPrivateKeyBuilder.parameterParsers, (HashMap) rsaSsaPssPrivateKeyBuilder.keySerializers, (HashMap) rsaSsaPssPrivateKeyBuilder.keyParsers);
            // hashMap is the same object as the builder's primitiveWrappers field, so the wrapper
            // entry added above is part of the registry.
            registry = new TaggedValueHolder((HashMap) rsaSsaPssPrivateKeyBuilder.creators, (HashMap) rsaSsaPssPrivateKeyBuilder.typeUrlEntries, hashMap, serializationRegistry);
        } else {
            // This branch runs only if the wrapper map already holds od.class. It registers no key
            // type, and the message names that class.
            ErrorReporter2.report("PrimitiveWrapper for " + String.valueOf(od.class) + " already added.");
        }
    }
}
