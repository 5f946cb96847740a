/*
 * Builds a job attached to a parent, whose handlesFailures answer is fixed once at construction by
 * walking up the parent chain. Starting from this job's parent handle, it follows each
 * ChildJobNode to its job and then to that job's own parent handle. The walk yields true at the
 * first ancestor that handles failures, and false when the chain reaches a handle that is not a
 * ChildJobNode.
 */
package unnamed;

public class SettledFuture extends JobBase {
  public final boolean isEmpty;

  public SettledFuture(JobHandle future) {
    super(true);
    attachParent(future);
    // Read after attachParent, so it sees the handle that call installed.
    HandleNode current = (HandleNode) UnsafeAccess.UNSAFE.getObjectVolatile(this, JobBase.PARENT_HANDLE_OFFSET);
    JobLink listener = (current instanceof ChildJobNode) ? (ChildJobNode) current : null;
    if (listener != null) {
      boolean nextEmpty;
      while (true) {
        JobBase nextListener = listener.job();
        if (nextListener.handlesFailures()) {
          nextEmpty = true;
          break;
        }

        current = (HandleNode) UnsafeAccess.UNSAFE.getObjectVolatile(nextListener, JobBase.PARENT_HANDLE_OFFSET);
        JobLink nextAsListener = (current instanceof ChildJobNode) ? (ChildJobNode) current : null;
        if (nextAsListener == null) {
          nextEmpty = false;
          break;
        }

        listener = nextAsListener;
      }
      isEmpty = nextEmpty;
    } else {
      isEmpty = false;
    }
  }

  @Override
  public final boolean handlesFailures() {
    return isEmpty;
  }

  @Override
  public final boolean cancelsOnComplete() {
    return true;
  }

  public final void completeEmpty() {
    completeWith(UnitValue.INSTANCE);
  }
}
