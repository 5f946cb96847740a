/* A node that hands itself to a TreeVisitor and gives back the visitor's result. */
package unnamed;

public interface VisitableNode {
    Object accept(TreeVisitor visitor);
}
