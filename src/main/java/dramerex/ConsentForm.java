/* The ad SDK's consent form: its close button reports how the form was dismissed. */
package dramerex;

public class ConsentForm {
    public int dismissCode = -1;

    public void reportDismissed(int code) {
        dismissCode = code;
    }
}
