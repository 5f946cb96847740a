package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.ui.fragments.AboutFragment;

// Outcome of the in-app review request: the review is marked as asked for, and when no review
// flow can run the app's store page opens instead.
public final class AboutTaskCompletionListener implements OnCompleteListener<Object> {
    public final AboutFragment fragment;
    public final Activity activity;
    public final Context reviewContext;
    public final Activity host;

    public AboutTaskCompletionListener(AboutFragment fragment, Activity activity, Context reviewContext, Activity host) {
        this.fragment = fragment;
        this.activity = activity;
        this.reviewContext = reviewContext;
        this.host = host;
    }

    @Override
    public void onComplete(Task<Object> task) {
        if (host.isFinishing() || host.isDestroyed()) {
            return;
        }
        new OptionService(reviewContext).setReviewClicked(true);
        if (!task.isSuccessful()) {
            ErrorLogger.log(task.getException());
            AboutClickListener.openStorePage(activity, activity.getPackageName());
        }
        fragment.updateState();
    }
}
