/* A popup that a tap inside it can dismiss. */
package unnamed;

public interface DismissiblePopup {
    void dismiss();
}
