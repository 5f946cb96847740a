/*
 * Matches tree nodes whose class is the given type or one of its subtypes, at a fixed cost of 1,
 * and prints as the simple name after a "::" prefix.
 */
package unnamed;

/** Matches nodes by their runtime class. */
public final class ClassSelector extends Selector {
  public final Class type;
  public final String description;

  public ClassSelector(Class type, String simpleName) {
    super((byte) 1);
    this.type = type;
    this.description = "::".concat(simpleName);
  }

  @Override
  public final int cost() {
    return 1;
  }

  @Override
  public final boolean matches(TreeNode node) {
    return type.isInstance(node);
  }

  @Override
  public final String toString() {
    return description;
  }
}
