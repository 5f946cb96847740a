// The owner that a ring of ChainNodes belongs to.
package unnamed;

public interface ChainOwner {
}
