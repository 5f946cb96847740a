/*
 * Builds a protobuf message by editing a mutable instance created from an immutable default.
 * buildPartial freezes that instance through its schema and returns it, so ensureMutableInstance
 * must run before further edits, copying the frozen contents into a fresh mutable instance. build
 * additionally rejects a result whose required fields are unset.
 */
package unnamed;

public abstract class MessageBuilder implements Cloneable {

    public final ProtoMessage defaultInstance;

    public ProtoMessage instance;

    public MessageBuilder(ProtoMessage defaultInstance) {
        this.defaultInstance = defaultInstance;
        if (defaultInstance.isMutable()) {
            Log2.reject("Default instance must be immutable.");
            throw null;
        }
        instance = defaultInstance.newMutableInstance();
    }

    public final ProtoMessage build() {
        ProtoMessage message = buildPartial();
        if (!ProtoMessage.isInitialized(message, true)) {
            throw new UninitializedException();
        }
        return message;
    }

    public final ProtoMessage buildPartial() {
        if (!instance.isMutable()) {
            return instance;
        }
        SchemaRegistry schemaRegistry = SchemaRegistry.INSTANCE;
        schemaRegistry.schemaFor(instance.getClass()).makeImmutable(instance);
        instance.markImmutable();
        return instance;
    }

    public final void ensureMutableInstance() {
        if (!instance.isMutable()) {
            ProtoMessage instanceCopy = defaultInstance.newMutableInstance();
            ProtoMessage oldInstance = instance;
            SchemaRegistry schemaRegistry = SchemaRegistry.INSTANCE;
            schemaRegistry.schemaFor(instanceCopy.getClass()).mergeFrom(instanceCopy, oldInstance);
            instance = instanceCopy;
        }
    }

    @Override
    public final Object clone() {
        MessageBuilder builder = (MessageBuilder) defaultInstance.invokeMethod(5);
        // Freezes this builder's instance and shares it with the copy; each builder copies it
        // again on its next ensureMutableInstance, so edits made after that stay separate.
        builder.instance = buildPartial();
        return builder;
    }
}
