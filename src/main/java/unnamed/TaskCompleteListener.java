/*
 * One CompleteCallback that plays two roles chosen by kind, keeping its collaborators in four
 * untyped fields that onComplete casts back. Kind 1 chains a continuation: it runs the
 * continuation on the parent task and mirrors the returned task's success and failure into a
 * TaskSource, sending cancellation to a PdfRenderHandler. Kind 0 launches a flow from the About
 * screen with the finished task's result, and shows an error toast if the task fails or the launch
 * throws.
 */
package unnamed;

import android.app.Activity;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.fragments.AboutFragment;

public final class TaskCompleteListener implements CompleteCallback {

    public final byte kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Kind-1 constructor; the argument order matches the casts in the default branch.
     */
    public TaskCompleteListener(ParentTask a, ContinuationFunction b, TaskSource c, PdfRenderHandler d) {
        kind = 1;
        first = a;
        second = b;
        third = c;
        fourth = d;
    }

    @Override
    public final void onComplete(final CompletionEvent task) {
        switch (kind) {

            default: {
                ParentTask parent = (ParentTask) first;
                ContinuationFunction continuation = (ContinuationFunction) second;
                final TaskSource source = (TaskSource) third;
                PdfRenderHandler handler = (PdfRenderHandler) fourth;
                CompletionEvent next;
                CompletionEvent continuationResult;

                try {
                    // The continuation receives the parent task, not the completion event, and its
                    // exceptions fail the source instead of propagating.
                    continuationResult = (CompletionEvent) continuation.apply(parent);
                } catch (WrappedExecutionException wrapped) {
                    // Unwraps WrappedExecutionException so the source sees the underlying
                    // Exception; a non-Exception cause, such as an Error, leaves the wrapper
                    // itself as the failure.
                    if (wrapped.getCause() instanceof Exception) {
                        source.setException((Exception) wrapped.getCause());
                    } else {
                        source.setException(wrapped);
                    }
                    return;
                } catch (Exception e) {
                    source.setException(e);
                    return;
                }

                next = continuationResult;
                boolean topLevel = !source.task.isComplete();
                // If the source task is already complete, no listeners are attached.
                if (!topLevel) {
                    return;
                }

                if (continuationResult == null) {
                    source.setException(new NullPointerException("Continuation returned null"));
                } else {
                    // Success and failure settle the source, while cancellation goes to the
                    // handler.
                    continuationResult.addSuccessListener(new TaskSuccessListener((byte) 1, source));
                    next.addFailureListener(new TaskFailureListener((byte) 2, source));
                    next.addCancelListener(new TaskCancelListener((byte) 2, handler));
                }
                break;
            }

            case 0: {
                AboutFragment fragment = (AboutFragment) first;
                Activity act = (Activity) second;
                PairHolder holder = (PairHolder) fourth;
                Activity toastActivity = (Activity) third;

                // Acts only while the fragment is added and the activity is neither finishing nor
                // destroyed; otherwise the event is dropped without a toast.
                if (fragment.isAdded()) {
                    if (act.isFinishing() || act.isDestroyed()) {
                        return;
                    }

                    if (task.isSuccessful()) {
                        try {
                            holder.launch(act, (LaunchInfo) task.getResult()).addCompleteListener(act, new NoOpCompleteListener());
                        } catch (Exception e) {
                            ToastUtils.show(toastActivity, R.string.err_unknown);
                        }

                        return;
                    }

                    ToastUtils.show(toastActivity, R.string.err_unknown);
                    break;
                }
            }
        }

    }

    /**
     * Kind-0 constructor that stores c in fourth and d in third, the same slots case 0 reads the
     * holder and the toast activity from.
     */
    public TaskCompleteListener(AboutFragment a, Activity b, PairHolder c, Activity d) {
        kind = 0;
        first = a;
        second = b;
        fourth = c;
        third = d;
    }
}
