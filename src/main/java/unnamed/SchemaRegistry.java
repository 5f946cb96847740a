/*
 * Process-wide cache that maps a protobuf message class to its schema, built on first request.
 * schemaFor checks that the class is a generated lite or full message and gets its MessageInfo
 * from the factory held in schemaFactory. It then builds either a MessageSetSchema or a
 * ReflectiveSchema, wired with the lite or full runtime helpers that match the class.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class SchemaRegistry {

    public static final SchemaRegistry INSTANCE = new SchemaRegistry();
    public final ConcurrentHashMap schemaCache =
            new ConcurrentHashMap<>();
    public final MultiWrapper schemaFactory =
            new MultiWrapper((byte)3);

    public SetViewBase schemaFor(Class messageType) {
        Class messageType2=messageType;
        Checks.notNull(messageType2, "messageType");
        // A cached schema is returned at once; only a miss builds one.
        SetViewBase schema = (SetViewBase) schemaCache.get(messageType2);
        if (schema == null) {
            SetViewBase schema2;
            // A class that is not lite passes only when the full runtime base class is absent or
            // is one of its supertypes; otherwise illegalArgument is reported.
            if (!com.google.protobuf.GeneratedMessageLite.class.isAssignableFrom(messageType2)) {
                Class<?> runtimeBase = SchemaDefaults.generatedMessageClass;
                if (runtimeBase != null && !runtimeBase.isAssignableFrom(messageType2)) {
                    ErrorReporter2.illegalArgument("Message classes must extend GeneratedMessage or GeneratedMessageLite");
                    return null;
                }
            }
            MessageInfo messageInfo = ((MessageInfoFactory)schemaFactory.delegate).messageInfoFor(messageType2);
            // Flag bit 2 selects a MessageSetSchema instead of a ReflectiveSchema.
            int flagBits = (messageInfo.flags & 2);
            boolean isMessageSet = false;
            if (flagBits == 2) {
                isMessageSet = true;
            }
            if (isMessageSet) {
                if (com.google.protobuf.GeneratedMessageLite.class.isAssignableFrom(messageType2)) {
                    schema2 = new MessageSetSchema(
                            SchemaDefaults.liteUnknownFields,
                            ExtensionSchemas.lite,
                            messageInfo.defaultInstance
                    );
                } else {
                    ExtensionSchema fullExtensions = ExtensionSchemas.full;
                    // The full variants need ExtensionSchemas.full; if it is null, the runtime is
                    // reported as not loaded.
                    if (fullExtensions == null) {
                        ErrorReporter2.illegalState("Protobuf runtime is not correctly loaded.");
                        return null;
                    }

                    schema2 = new MessageSetSchema(
                            SchemaDefaults.fullUnknownFields,
                            fullExtensions,
                            messageInfo.defaultInstance);
                }
            } else if (com.google.protobuf.GeneratedMessageLite.class.isAssignableFrom(messageType2)) {
                ExtensionSchema liteExtensions = ExtensionSchemas.lite;
                // For syntax ordinal 1, the lite schema is built with no extension schema.
                if (EnumOrdinals.ordinal(messageInfo.syntax()) == 1) {
                    liteExtensions = null;
                }
                schema2 = ReflectiveSchema.newSchema(
                                messageInfo,
                                Instantiators.lite,
                                ListSchemas.lite,
                                SchemaDefaults.liteUnknownFields,
                    liteExtensions,
                                MapSchemas.lite);
            } else {
                ExtensionSchema fullExtensions = null;
                // The full branch likewise skips extensions for syntax ordinal 1, and needs the
                // full runtime only otherwise.
                if (EnumOrdinals.ordinal(messageInfo.syntax()) != 1) {
                    fullExtensions = ExtensionSchemas.full;
                    if (fullExtensions == null) {
                        ErrorReporter2.illegalState("Protobuf runtime is not correctly loaded.");
                        return null;
                    }
                }

                schema2 = ReflectiveSchema.newSchema(
                        messageInfo,
                        Instantiators.full,
                        ListSchemas.full,
                        SchemaDefaults.fullUnknownFields,
                        fullExtensions,
                        MapSchemas.full);
            }
            // When two threads race, putIfAbsent keeps the first stored schema and returns it to
            // the other thread, whose own schema is discarded. All callers therefore share one
            // instance per class.
            SetViewBase msgSchema2 = (SetViewBase)schemaCache.putIfAbsent(
                    messageType2,
                    schema2
            );
            return msgSchema2 != null ? msgSchema2 : schema2;
        } else {
            return schema;
        }
    }

}
