/*
 * Helpers for a trace recorder and a future-like owner. logException finds or creates the trace
 * track for the current thread, using the writer's two most recent tracks as a cache, walks the
 * throwable's stack frames, then rethrows the throwable. Each compareAndSet method changes one
 * FutureOwner field only while it still holds the expected reference, under the owner's monitor,
 * so only one of several racing callers wins. The two set methods write node fields directly.
 */
package unnamed;

import android.system.Os;

public abstract class ThreadTraceUtils {

    public static final void logException(TraceRecorder recorder, Throwable throwable) {
        TraceWriter writer = recorder.writer;
        Thread curThread = Thread.currentThread();
        long thisThreadId = curThread.getId();
        ThreadTrack nodeCache = writer.currentTrack;
        ThreadTrack node0Cache = writer.previousTrack;
        ThreadTrack curNode;
        // Tries the current track first, then the previous one. On a miss a new track is made from
        // the thread name, Java id and native tid, and both cache slots shift so the new track
        // becomes current.
        if (nodeCache != null && nodeCache.threadId == thisThreadId) {
            curNode = nodeCache;
        } else if (node0Cache != null && node0Cache.threadId == thisThreadId) {
            curNode = node0Cache;
        } else {
            long nativeId = Os.gettid();
            curNode = writer.createTrack(curThread.getName(), thisThreadId, nativeId);
            writer.previousTrack = writer.currentTrack;
            writer.currentTrack = curNode;
        }
        TraceBuffer onlyTraceBuf = curNode.buffer;
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        for (StackTraceElement stackFrame : stackTrace) {
            String className = stackFrame.getClassName();
            String methodName = stackFrame.getMethodName();
            String fileName = stackFrame.getFileName();
            int lineNumber = stackFrame.getLineNumber();
        }
        // Never returns normally; a checked throwable also leaves unwrapped.
        throw rethrow(throwable);
    }

    public boolean compareAndSetNext(FutureOwner owner, SignalNode expectedValue, SignalNode newValue) {
        synchronized (owner) {
            // Compares by reference, not with equals.
            if (owner.signals != expectedValue) {
                return false;
            }
            owner.signals = newValue;
        }
        return true;
    }

    public boolean compareAndSetValue(FutureOwner owner, Object expectedValue, Object newValue) {
        synchronized (owner) {
            if (owner.value != expectedValue) {
                return false;
            }
            owner.value = newValue;
        }
        return true;
    }

    public boolean compareAndSetPrev(FutureOwner owner, LinkNode expectedValue, LinkNode newValue) {
        synchronized (owner) {
            if (owner.links != expectedValue) {
                return false;
            }
            owner.links = newValue;
        }
        return true;
    }

    /**
     * Unsynchronized write, unlike the compareAndSet methods.
     */
    public void setNextNode(LinkNode linkNode, LinkNode next) {
        linkNode.next = next;
    }

    public void setOwnerThread(LinkNode linkNode, Thread ownerThread) {
        linkNode.thread = ownerThread;
    }

    // Rethrows the throwable unchanged without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
