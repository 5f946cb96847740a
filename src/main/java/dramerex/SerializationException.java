/* A stored value that could not be read back as its type (shrunk package); a Serializer's readFrom throws it. */
package dramerex;

public class SerializationException extends Exception {
    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
