/* The ad SDK's consent form (shrunk names): its close button reports how the form was dismissed. */
package dramerex;

public class ConsentForm {
    public int dismissCode = -1;

    public void a$1(int code) {
        dismissCode = code;
    }
}
