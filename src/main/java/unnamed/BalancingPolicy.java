// A load-balancing policy, known by its name (RoundRobinPolicy).
package unnamed;

public abstract class BalancingPolicy {
    public abstract String getPolicyName();
}
