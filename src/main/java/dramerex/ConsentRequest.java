/* The ad SDK's consent request: setAnswered(true) records that the user answered. */
package dramerex;

public class ConsentRequest {
    public boolean answered;

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
