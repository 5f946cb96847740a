/* An error report (shrunk name): the exception it was made from and the detail lines added to it. */
package dramerex;

import java.util.ArrayList;

public class dn2 {
    public final Throwable cause;
    public final ArrayList details = new ArrayList();

    public dn2(Throwable cause) {
        this.cause = cause;
    }
}
