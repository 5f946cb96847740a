/*
 * Evaluates NetworkStatus values for work records whose network requirement is NOT_ROAMING, under
 * constraint id 7.
 */
package unnamed;

public final class NetworkNotRoamingController extends BaseConstraintController {

    static {
        LogTags.tag("NetworkNotRoamingCtrlr");
    }

    public NetworkNotRoamingController(ClientStateHolder ctx) {
        super(ctx);
    }

    @Override
    public final int getConstraintId() {
        return 7;
    }

    @Override
    public final boolean isConstraintMet(Object obj) {
        NetworkStatus networkState = (NetworkStatus) obj;
        // True when the network is disconnected, when notRoaming is false, or when the status is
        // overridden.
        return !networkState.connected || !networkState.notRoaming || networkState.overridden;
    }

    @Override
    public final boolean matches(WorkRecord workSpec) {
        return workSpec.constraints.networkType == NetworkRequirement.NOT_ROAMING;
    }
}
