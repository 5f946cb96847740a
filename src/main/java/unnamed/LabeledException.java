// An exception with a byte tag telling which kind of failure it is.
package unnamed;

public class LabeledException extends Exception {
    public final byte tag;

    public LabeledException(String message, byte tag) {
        super(message);
        this.tag = tag;
    }
}
