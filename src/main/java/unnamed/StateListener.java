/*
 * Notified of AppState changes with a completion flag; also asked whether a state is blocked.
 */
package unnamed;

public interface StateListener {

    void onStateChanged(AppState state, boolean complete);

    boolean isBlocked(AppState state);
}
