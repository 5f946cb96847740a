/*
 * A node in a job's lock-free handler list that can also stand alone as the job's whole state.
 * dispose detaches it: if the job's state is this node, it swaps the state to the empty state; if
 * the state holds a list, it marks the node removed by swapping its next link for a removal marker
 * and then calls correctPrev on the successor. Both compare-and-swap loops retry while the field
 * still holds the expected value and re-read it when another thread has changed it.
 */
package unnamed;

import sun.misc.Unsafe;

public abstract class JobSupportNode extends LinkedNode implements Disposable, ListProvider {
  /**
   * Must be set before getJob, dispose or toString are used; getJob throws while it is null.
   */
  public Job job;

  @Override
  public final boolean hasList() {
    return true;
  }

  @Override
  public final void dispose() {
    Job parentJob = getJob();
    while (true) {
      Object context = parentJob.getState();
      if (!(context instanceof JobSupportNode)) {
        // Only a state that exposes a non-null list has this node linked into it; any other
        // non-node state leaves nothing to unlink.
        if (context instanceof ListProvider && ((ListProvider) context).getList() != null) {
          // Mark this node as removed by swapping its next link for a removal marker
          while (true) {
            Object next = getNext();
            // A removal marker or a link back to itself ends the call without change.
            if (next instanceof RemovedMarker) {
              return;
            } else if (next == this) {
              return;
            }
            LinkedNode node = (LinkedNode) next;
            Unsafe unsafe = UnsafeHolder.UNSAFE;
            // The successor's removal marker is cached on it and created on first use, so later
            // removals reuse the same marker.
            RemovedMarker removed =
                (RemovedMarker) unsafe.getObjectVolatile(node, LinkedNode.REMOVED_REF_OFFSET);
            if (removed == null) {
              removed = new RemovedMarker(node);
              unsafe.putObjectVolatile(node, LinkedNode.REMOVED_REF_OFFSET, removed);
            }
            while (true) {
              // A failed swap is retried while next is unchanged; once next differs, the outer
              // loop reads the new successor.
              if (unsafe.compareAndSwapObject(this, LinkedNode.NEXT_OFFSET, next, removed)) {
                node.correctPrev();
                return;
              } else if (unsafe.getObjectVolatile(this, LinkedNode.NEXT_OFFSET) != next) {
                break;
              }
            }
          }
        }
        return;
      }
      // The state is a different single node, so this node is not the job's state and nothing is
      // done.
      if (context != this) {
        return;
      }
      // This node is the job's whole state: replace it with the empty state
      Unsafe unsafe = UnsafeHolder.UNSAFE;
      while (true) {
        if (unsafe.compareAndSwapObject(parentJob, Job.STATE_OFFSET, context, JobStates.EMPTY)) {
          return;
        }
        // Another thread replaced the state, so the outer loop reads it again and decides anew.
        if (unsafe.getObjectVolatile(parentJob, Job.STATE_OFFSET) != context) {
          break;
        }
      }
    }
  }

  @Override
  public final ObjectList getList() {
    return null;
  }

  public final Job getJob() {
    Job job = this.job;
    if (job != null) {
      return job;
    } else {
      Equality.throwUninitialized("job");
      throw null;
    }
  }

  public boolean isCancellationHandled() {
    return false;
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
    sb.append('@');
    sb.append(DebugStrings.hexAddress(this));
    sb.append("[job@");
    sb.append(DebugStrings.hexAddress(getJob()));
    sb.append(']');
    return sb.toString();
  }

  /** Handles the cause reported by the job. */
  public abstract void onCancellation(Throwable th);
}
