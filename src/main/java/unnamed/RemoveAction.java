/*
 * Two kinds of item that can be removed, starred and recent, each with string resources for its
 * title, action label and failure message.
 */
package unnamed;

import net.telrario.officereader.R;

public enum RemoveAction {
    FAVORITE(R.string.lbl_remove_starred, R.string.lbl_remove_starred_action, R.string.err_remove_star_failed),
    RECENT(R.string.lbl_remove_recent, R.string.lbl_remove_recent_action, R.string.err_remove_recent_failed);

    public final int titleRes;
    public final int actionRes;
    public final int errorRes;

    RemoveAction(
            int titleRes,
            int actionRes,
            int errorRes) {
        this.titleRes = titleRes;
        this.actionRes = actionRes;
        this.errorRes = errorRes;
    }
}
