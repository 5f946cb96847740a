/*
 * Builder for a protobuf lite message; its one constructor passes the message to
 * GeneratedMessageLite.Builder.
 */
package unnamed;

public final class ConfigWrapper extends com.google.protobuf.GeneratedMessageLite.Builder
{
    public ConfigWrapper(final com.google.protobuf.GeneratedMessageLite protoMessage) {
        super(protoMessage);
    }
}
