// An element node of a parsed document tree.
package unnamed;

public class ElementNode {
}
