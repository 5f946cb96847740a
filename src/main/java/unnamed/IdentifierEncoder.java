/*
 * Singleton encoder that writes one node's identifier value under the field name "identifier".
 */
package unnamed;

import java.io.IOException;

public final class IdentifierEncoder implements Encoder {
    public static final IdentifierEncoder INSTANCE;
    public static final FieldName identifierKey;

    static {
        IdentifierEncoder identifierEncoder = new IdentifierEncoder();
        INSTANCE = identifierEncoder;
        identifierKey = FieldName.of("identifier");
    }

    @Override
    public final void encode(Object identifierNode, Object valueWriter) throws IOException {
        // The argument is cast to IdentifierNode and then to IdentifierValue, so any other type
        // fails with ClassCastException.
        IdentifierNode node = (IdentifierNode) identifierNode;
        ((ValueWriter) valueWriter).write(identifierKey, ((IdentifierValue) node).value);
    }
}
