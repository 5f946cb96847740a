/*
 * Walks ListNode objects from current through end, inclusive, by next links, and keeps both bounds
 * valid as nodes are removed.
 */
package unnamed;

import java.util.Iterator;

public final class NodeIterator extends NodeBase implements Iterator {
   public ListNode end;
   public ListNode current;

   @Override
   public final void onRemoved(ListNode node) {
      ListNode end = this.end;
      if (end == node && node == this.current) {
         this.current = null;
         this.end = null;
         end = null;
      }

      if (end == node) {
         end = end.previous;
         this.end = end;
      }

      ListNode current = this.current;
      if (current == node) {
         this.current = current != end && end != null ? current.next : null;
      }
   }

   @Override
   public final boolean hasNext() {
      return this.current != null;
   }

   @Override
   public final Object next() {
      ListNode current = this.current;
      ListNode end = this.end;
      // Stops after returning the end node, or at once if no end is set.
      this.current = current != end && end != null ? current.next : null;
      return current;
   }
}
