// Error raised when no instance can be made of a requested type (Gson's JsonIOException role).
package unnamed;

public class TypeCreationException extends RuntimeException {
    public TypeCreationException(String message) {
        super(message);
    }
}
