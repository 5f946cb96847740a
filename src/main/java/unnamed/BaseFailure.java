/* A failure described by a message. */
package unnamed;

public class BaseFailure extends Exception {
    public BaseFailure(String description) {
        super(description);
    }
}
