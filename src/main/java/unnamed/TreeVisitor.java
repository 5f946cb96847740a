/* Visits a VisitableNode. */
package unnamed;

public interface TreeVisitor {
    Object visit(VisitableNode node);
}
