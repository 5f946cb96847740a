/*
 * Exposes one shared DefaultState, built from the StateDefaults value map when the interface is
 * initialized.
 */
package unnamed;

import java.util.Map;

public interface DefaultStateProvider {
    DefaultState state = createState();

    static DefaultState createState() {
        Map values = StateDefaults.VALUES;
        return new DefaultState(values);
    }
}
