/*
 * Slot bookkeeping for a shared buffer: allocate claims the slot at the buffer's replay index, and
 * free resets the slot to -1 and returns the index it held for release.
 */
package unnamed;

public final class SeekOperation extends FlowSlot {
   public long pendingSeekTime;
   public PendingContinuation pendingSeekBuffer;

   @Override
   public final boolean allocate(SlotOwner request) {
      SharedBuffer elementReader = (SharedBuffer)request;
      // A time of zero or more means the slot is taken, so the claim fails.
      if (this.pendingSeekTime >= 0L) {
         return false;
      } else {
         var seekTime = elementReader.replayIndex;
         // Keeps minCollectorIndex no higher than the index being claimed.
         if (seekTime < elementReader.minCollectorIndex) {
            elementReader.minCollectorIndex = seekTime;
         }

         this.pendingSeekTime = seekTime;
         return true;
      }
   }

   @Override
   public final Continuation2[] free(SlotOwner request) {
      SharedBuffer elementReader = (SharedBuffer)request;
      var seekTime = this.pendingSeekTime;
      this.pendingSeekTime = -1L;
      this.pendingSeekBuffer = null;
      return elementReader.releaseIndex(seekTime);
   }
}
