/*
 * A builder that wraps a GeneratedMessage. getMessage hands back the wrapped message field, and
 * clone returns whatever copyBuilder produces.
 */
package unnamed;

public final class CopyableWrapper extends ProtoBuilder2 implements CloneableMessage {
    @Override
    public final GeneratedMessage getMessage() {
        return message;
    }

    @Override
    public final Object clone() {
        return copyBuilder();
    }
    public CopyableWrapper (GeneratedMessage generatedMessage) {
        super(generatedMessage);

    }
}
