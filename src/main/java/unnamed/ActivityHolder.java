/* Bottom-navigation listener that belongs to the home screen. */
package unnamed;

import net.telrario.officereader.ui.activities.MainActivity;

public class ActivityHolder {
    public final MainActivity activity;

    public ActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
