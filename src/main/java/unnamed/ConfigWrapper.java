package unnamed;

/**
 * Adds nothing to WrapperBase; it wraps the given message as is.
 */
public final class ConfigWrapper extends WrapperBase
{
    public ConfigWrapper(final ProtoMessage2 protoMessage) {
        super(protoMessage);
    }
}
