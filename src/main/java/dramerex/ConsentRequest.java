/* The ad SDK's consent request (shrunk names): a(true) records that the user answered. */
package dramerex;

public class ConsentRequest {
    public boolean answered;

    public void a(boolean answered) {
        this.answered = answered;
    }
}
