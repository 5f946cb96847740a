// Logger2 under the names the checks of arguments and states use (they log, and the callers return or throw themselves).
package unnamed;

public final class Log2 extends Logger2 {
    private Log2() {
    }

    public static void throwIllegalArgument(String msg) {
        e("Illegal argument: " + msg);
    }

    public static void reportIllegalArgument(String msg) {
        e("Illegal argument: " + msg);
    }

    public static void invalidArgument(String msg) {
        e("Illegal argument: " + msg);
    }

    public static void throwIllegalState(String msg) {
        e("Illegal state: " + msg);
    }

    public static void reportIllegalState(String msg) {
        e("Illegal state: " + msg);
    }

    public static void reject(String msg) {
        e(msg);
    }

    public static void fail(String msg) {
        e(msg);
    }

    public static void fail() {
        e("Unexpected case");
    }

    public static void reportUnreachable() {
        e("Unreachable code reached");
    }
}
