// Inflates an activity's view binding and makes its root the activity's content view.
package net.telrario.officereader.ui;

import android.app.Activity;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityFolderBinding;
import net.telrario.officereader.databinding.ActivityMainBinding;
import net.telrario.officereader.databinding.ActivityViewCloudFilesBinding;
import net.telrario.officereader.databinding.ActivityViewCodeBinding;
import net.telrario.officereader.databinding.ActivityViewComicBinding;
import net.telrario.officereader.databinding.ActivityViewCsvBinding;
import net.telrario.officereader.databinding.ActivityViewDjvuBinding;
import net.telrario.officereader.databinding.ActivityViewEmlReaderBinding;
import net.telrario.officereader.databinding.ActivityViewEpubBinding;
import net.telrario.officereader.databinding.ActivityViewFb2Binding;
import net.telrario.officereader.databinding.ActivityViewHtmlBinding;
import net.telrario.officereader.databinding.ActivityViewHwpBinding;
import net.telrario.officereader.databinding.ActivityViewIpynbBinding;
import net.telrario.officereader.databinding.ActivityViewMarkdownBinding;
import net.telrario.officereader.databinding.ActivityViewMathmlBinding;
import net.telrario.officereader.databinding.ActivityViewMhtmlBinding;
import net.telrario.officereader.databinding.ActivityViewMobiBinding;
import net.telrario.officereader.databinding.ActivityViewOfficeBinding;
import net.telrario.officereader.databinding.ActivityViewPdfBinding;
import net.telrario.officereader.databinding.ActivityViewPgnBinding;
import net.telrario.officereader.databinding.ActivityViewRtfBinding;
import net.telrario.officereader.databinding.ActivityViewTextBinding;
import net.telrario.officereader.databinding.ActivityViewXdwBinding;
import net.telrario.officereader.ui.activities.BaseActivity;

/**
 * Each getter inflates its binding with the activity's own layout inflater and returns the binding
 * only after its root is the content view, so the caller can use the binding's views at once.
 * Calling a second getter on the same activity replaces the first content view.
 */
public final class ViewBindingFactory {
    /**
     * Private, so no instance is ever made; every member is static.
     */
    private ViewBindingFactory() {
    }

    /**
     * The type parameter keeps each binding's concrete class, so callers get typed view fields
     * without a cast. The binding passed in is the one returned.
     */
    private static <T extends ViewBinding> T setContent(Activity activity, T binding) {
        // Sets the binding's root view, not a layout id, so the views the binding already holds
        // are the ones on screen. Setting the layout id would inflate a second tree that the
        // binding does not point to.
        activity.setContentView(binding.getRoot());
        return binding;
    }

    // The about screen has no generated binding: its layout only hosts the about fragment.
    public static ViewBinding getActivityAboutBinding(Activity activity) {
        // Inflated with no parent and attachToRoot false, so the root gets no layout parameters
        // from a parent until setContentView adds it to the window.
        View root = activity.getLayoutInflater().inflate(R.layout.activity_about, null, false);
        // ViewBinding has the single method getRoot, so a lambda returning the inflated root
        // stands in as a binding for setContent.
        return setContent(activity, () -> root);
    }

    /**
     * Unlike the viewer screens, the folder screen hands both the binding and its toolbar to
     * BaseActivity.setContentView. Because of the cast, an activity that is not a BaseActivity
     * fails here with a ClassCastException.
     */
    public static ActivityFolderBinding getFolderActivityBinding(Activity activity) {
        ActivityFolderBinding binding = ActivityFolderBinding.inflate(activity.getLayoutInflater());
        ((BaseActivity) activity).setContentView(binding, binding.toolbar);
        return binding;
    }

    /**
     * Takes the same path as the folder screen, but the toolbar sits inside the nested appbar
     * binding of the main layout.
     */
    public static ActivityMainBinding getActivityMainBinding(Activity activity) {
        ActivityMainBinding binding = ActivityMainBinding.inflate(activity.getLayoutInflater());
        ((BaseActivity) activity).setContentView(binding, binding.appbar.toolbar);
        return binding;
    }

    /**
     * Each viewer getter from here on takes the plain path: inflate, set the root as the content
     * view, return the binding. None of them passes a toolbar on.
     */
    public static ActivityViewCloudFilesBinding getActivityViewCloudFilesBinding(Activity activity) {
        return setContent(activity, ActivityViewCloudFilesBinding.inflate(activity.getLayoutInflater()));
    }

    public static ActivityViewCodeBinding getActivityViewCodeBinding(Activity activity) {
        return setContent(activity, ActivityViewCodeBinding.inflate(activity.getLayoutInflater()));
    }

    public static ActivityViewComicBinding getActivityViewComicBinding(Activity activity) {
        return setContent(activity, ActivityViewComicBinding.inflate(activity.getLayoutInflater()));
    }

    public static ActivityViewCsvBinding getActivityViewCsvBinding(Activity activity) {
        return setContent(activity, ActivityViewCsvBinding.inflate(activity.getLayoutInflater()));
    }

    public static ActivityViewDjvuBinding getActivityViewDjvuBinding(Activity activity) {
        return setContent(activity, ActivityViewDjvuBinding.inflate(activity.getLayoutInflater()));
    }

    public static ActivityViewEmlReaderBinding getActivityViewEmlReaderBinding(Activity activity) {
        return setContent(activity, ActivityViewEmlReaderBinding.inflate(activity.getLayoutInflater()));
    }

    public static ActivityViewEpubBinding getActivityViewEpubBinding(Activity activity) {
        return setContent(activity, ActivityViewEpubBinding.inflate(activity.getLayoutInflater()));
    }

    public static ActivityViewFb2Binding getActivityViewFb2Binding(Activity activity) {
        return setContent(activity, ActivityViewFb2Binding.inflate(activity.getLayoutInflater()));
    }

    public static ActivityViewHtmlBinding getActivityViewHtmlBinding(Activity activity) {
        return setContent(activity, ActivityViewHtmlBinding.inflate(activity.getLayoutInflater()));
    }

    public static ActivityViewHwpBinding getActivityViewHwpBinding(Activity activity) {
        return setContent(activity, ActivityViewHwpBinding.inflate(activity.getLayoutInflater()));
    }

    public static ActivityViewIpynbBinding getActivityViewIpynbBinding(Activity activity) {
        return setContent(activity, ActivityViewIpynbBinding.inflate(activity.getLayoutInflater()));
    }

    public static ActivityViewMarkdownBinding getActivityViewMarkdownBinding(Activity activity) {
        return setContent(activity, ActivityViewMarkdownBinding.inflate(activity.getLayoutInflater()));
    }

    public static ActivityViewMathmlBinding getActivityViewMathmlBinding(Activity activity) {
        return setContent(activity, ActivityViewMathmlBinding.inflate(activity.getLayoutInflater()));
    }

    public static ActivityViewMhtmlBinding getActivityViewMhtmlBinding(Activity activity) {
        return setContent(activity, ActivityViewMhtmlBinding.inflate(activity.getLayoutInflater()));
    }

    public static ActivityViewMobiBinding getActivityViewMobiBinding(Activity activity) {
        return setContent(activity, ActivityViewMobiBinding.inflate(activity.getLayoutInflater()));
    }

    /**
     * The office viewer binds through setContent like the other viewers, with no toolbar handed to
     * BaseActivity.
     */
    public static ActivityViewOfficeBinding getActivityViewOfficeBinding(Activity activity) {
        return setContent(activity, ActivityViewOfficeBinding.inflate(activity.getLayoutInflater()));
    }

    /**
     * As with every viewer getter, call this before reading any view through the binding, since
     * the binding's fields are filled during inflate.
     */
    public static ActivityViewPdfBinding getActivityViewPdfBinding(Activity activity) {
        return setContent(activity, ActivityViewPdfBinding.inflate(activity.getLayoutInflater()));
    }

    public static ActivityViewPgnBinding getActivityViewPgnBinding(Activity activity) {
        return setContent(activity, ActivityViewPgnBinding.inflate(activity.getLayoutInflater()));
    }

    public static ActivityViewRtfBinding getActivityViewRtfBinding(Activity activity) {
        return setContent(activity, ActivityViewRtfBinding.inflate(activity.getLayoutInflater()));
    }

    public static ActivityViewTextBinding getActivityViewTextBinding(Activity activity) {
        return setContent(activity, ActivityViewTextBinding.inflate(activity.getLayoutInflater()));
    }

    /**
     * The last getter follows the same pattern. Another viewer screen would need its own getter of
     * this form, built on its generated binding class.
     */
    public static ActivityViewXdwBinding getActivityViewXdwBinding(Activity activity) {
        return setContent(activity, ActivityViewXdwBinding.inflate(activity.getLayoutInflater()));
    }
}
