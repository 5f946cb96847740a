/* Told when a node leaves the linked list it walks (NodeIterator). The tree also names NodeBase for
   OffsetListSizer's element base (out of the build); this is written for NodeIterator. */
package unnamed;

public abstract class NodeBase {
    public abstract void onRemoved(ListNode node);
}
