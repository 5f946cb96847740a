package unnamed;

public final class ThreadSlot {

   /**
    * Shared marker slot, created without binding any thread as its owner.
    */
   public static final ThreadSlot sentinel;
   public volatile Thread owner;
   public volatile ThreadSlot next;

   static {
      sentinel = new ThreadSlot(0);
   }

   public ThreadSlot() {
      FutureBase.helper.setThread(this, Thread.currentThread());
   }

   // Creates a slot without binding the current thread.
   public ThreadSlot(int unused) {
   }
}
