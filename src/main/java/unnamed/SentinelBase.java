// Base of fieldless marker values that are told apart by identity.
package unnamed;

public abstract class SentinelBase {
}
