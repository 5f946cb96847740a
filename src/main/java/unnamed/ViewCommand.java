// A command run on a view (an accessibility action); true when it was handled.
package unnamed;

import android.view.View;

public interface ViewCommand {
    boolean accept(View view);
}
