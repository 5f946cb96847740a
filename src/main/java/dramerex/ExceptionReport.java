/* An error report: the exception it was made from and the detail lines added to it. */
package dramerex;

import java.util.ArrayList;

public class ExceptionReport {
    public final Throwable cause;
    public final ArrayList details = new ArrayList();

    public ExceptionReport(Throwable cause) {
        this.cause = cause;
    }
}
