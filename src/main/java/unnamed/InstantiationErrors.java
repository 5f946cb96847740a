/* Fails the creation of a view model, naming its class and keeping the cause. */
package unnamed;

public final class InstantiationErrors {
    private InstantiationErrors() {
    }

    public static void fail(String message, Class<?> modelClass, Exception cause) {
        throw new RuntimeException(message + modelClass, cause);
    }
}
