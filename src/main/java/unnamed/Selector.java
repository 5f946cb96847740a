/* A selector over tree nodes: whether a node matches, and how costly the test is (cheaper ones run first). */
package unnamed;

public abstract class Selector {
    public final byte kind;

    public Selector(byte kind) {
        this.kind = kind;
    }

    public abstract int cost();

    public abstract boolean matches(TreeNode node);
}
