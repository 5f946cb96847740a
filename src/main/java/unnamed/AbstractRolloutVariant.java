// Base of a rollout assignment's variant (a rollout id with its variant id).
package unnamed;

public abstract class AbstractRolloutVariant {
}
