/* A node of a tree that selectors test. */
package unnamed;

public interface TreeNode {
}
