/* What a DelegateFactory makes. */
package unnamed;

public interface Delegate {
}
