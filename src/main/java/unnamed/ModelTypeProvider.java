/*
 * Opens a transport under the name FIREBASE_ML_SDK, with the kind byte choosing both the encoding
 * name and the object passed alongside it. Kinds 0 and 2 use json; kind 1 and every other value
 * use proto.
 */
package unnamed;

public final class ModelTypeProvider implements ValueWrapper2 {
    public final byte kind;
    public final TransportSource source;

    public ModelTypeProvider(TransportSource source, byte kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object get() {
        TransportSource transportSource = this.source;
        switch (this.kind) {
            case (byte) 0:
                // Each call opens a new transport through the source, so callers that want a
                // single instance must keep the result themselves.
                return transportSource.open("FIREBASE_ML_SDK", new EncodingName("json"), JsonTransform.INSTANCE);
            case (byte) 1:
                return transportSource.open("FIREBASE_ML_SDK", new EncodingName("proto"), ProtoTransform.INSTANCE);
            case (byte) 2:
                return transportSource.open("FIREBASE_ML_SDK", new EncodingName("json"), MeasurementFlagSupplier.booleanFlagLast);
            default:
                return transportSource.open("FIREBASE_ML_SDK", new EncodingName("proto"), ProtoLogTransform.INSTANCE);
        }
    }
}
