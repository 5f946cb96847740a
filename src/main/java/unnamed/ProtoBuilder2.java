package unnamed;

import com.google.protobuf.GeneratedMessageLite;

// Builder of the app's key protos on protobuf-lite's runtime; edit() is the message being built.
public class ProtoBuilder2<M extends GeneratedMessageLite<M, ProtoBuilder2<M>>> extends GeneratedMessageLite.Builder<M, ProtoBuilder2<M>> {
    public ProtoBuilder2(M defaultInstance) {
        super(defaultInstance);
    }

    public final M edit() {
        copyOnWrite();
        return instance;
    }
}
