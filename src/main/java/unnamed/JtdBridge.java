/* Base of the JTD viewer page's JavaScript bridge: the activity that its messages are for. */
package unnamed;

import net.telrario.officereader.ui.activities.ViewJtdActivity;

public class JtdBridge {
    public final ViewJtdActivity activity;

    public JtdBridge(ViewJtdActivity activity) {
        this.activity = activity;
    }
}
