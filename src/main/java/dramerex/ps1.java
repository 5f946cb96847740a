/* An SDK error that carries only its message (shrunk name); SdkStringException extends it. */
package dramerex;

public class ps1 extends RuntimeException {
    public ps1(String message) {
        super(message);
    }
}
