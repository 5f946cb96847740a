/*
 * A node with a mutable parent link, plus one shared INSTANCE.
 */
package unnamed;

public final class ObjectNode {
	public static final ObjectNode INSTANCE = new ObjectNode();

	public ObjectNode parent;
}
