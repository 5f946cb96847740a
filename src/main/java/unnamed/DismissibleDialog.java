/* A dialog that a close button can dismiss. */
package unnamed;

public interface DismissibleDialog {
    void dismiss();
}
