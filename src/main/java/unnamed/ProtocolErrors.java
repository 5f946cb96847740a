// Messages for malformed protocol-buffer input.
package unnamed;

public final class ProtocolErrors {
    public static String invalidTag() {
        return "Protocol message contained an invalid tag.";
    }
}
