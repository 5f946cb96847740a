/*
 * Names a BalancingPolicy by the fixed string round_robin.
 */
package unnamed;

/**
 * Round robin policy.
 */
public final class RoundRobinPolicy extends BalancingPolicy {
    @Override
    public final String getPolicyName() {
        return "round_robin";
    }
}
