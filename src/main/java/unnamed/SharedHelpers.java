// Message helper of the readers: a message text followed by the value it is about.
package unnamed;

public final class SharedHelpers {
    private SharedHelpers() {
    }

    public static String messageWith(long value, String message) {
        return message + value;
    }
}
