// Task listener that opens its latch on success, failure or cancellation.
package unnamed;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import java.util.concurrent.CountDownLatch;

/**
 * A single listener for all three outcomes, so a thread waiting on latch wakes however the task
 * ends.
 */
public final class AwaitListener implements OnSuccessListener, OnFailureListener, OnCanceledListener {
    public final byte kind;
    /**
     * With a count of one, the first callback opens the latch and any later countDown does
     * nothing.
     */
    public final CountDownLatch latch = new CountDownLatch(1);

    public AwaitListener(byte kind) {
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        latch.countDown();
    }

    @Override
    public void onFailure(Exception exception) {
        latch.countDown();
    }

    @Override
    public void onCanceled() {
        latch.countDown();
    }
}
