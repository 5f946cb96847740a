/* What a TreeVisitor's visit gives. */
package unnamed;

public interface VisitResult {
}
