/* The JTD viewer page's JavaScript bridge ("JtdNative"); the tasks it posts read its activity. */
package unnamed;

import net.telrario.officereader.ui.activities.ViewJtdActivity;

public final class JtdNativeBridge extends JtdBridge {
    public JtdNativeBridge(ViewJtdActivity activity) {
        super(activity);
    }
}
