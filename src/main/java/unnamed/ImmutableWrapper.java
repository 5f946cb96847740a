/*
 * Lite protobuf builder built around the given message instance, with no added behavior.
 */
package unnamed;

public final class ImmutableWrapper extends com.google.protobuf.GeneratedMessageLite.Builder {
    public ImmutableWrapper(com.google.protobuf.GeneratedMessageLite impl) {
        super(impl);
    }

}
