// Base of the app's futures; helper sets the fields of a waiting thread's slot.
package unnamed;

public abstract class FutureBase {
    public static final SlotHelper helper = new SlotHelper();

    public static final class SlotHelper {
        public void setThread(ThreadSlot slot, Thread thread) {
            slot.owner = thread;
        }
    }
}
