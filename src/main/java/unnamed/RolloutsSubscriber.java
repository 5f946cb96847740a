/* Receives the active rollouts of remote config whenever they are known or change. */
package unnamed;

public interface RolloutsSubscriber {
    void onRolloutsStateChanged(Object rolloutsState);
}
