/*
 * Runs one About row action, chosen by kind, against the fragment's current activity. The picker
 * rows show a dialog through the parent fragment manager, seeded with the saved theme or the
 * selected language. The mail and market rows go through start, which turns a missing handler app
 * into a toast. Kinds outside 1 to 5 search the market for a family app by its localized name.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import net.telrario.officereader.R;
import net.telrario.officereader.services.LocaleLangService;
import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.ui.fragments.AboutFragment;
import net.telrario.officereader.ui.fragments.LanguagePickerDialogFragment;
import net.telrario.officereader.ui.fragments.ThemePickerDialogFragment;

// Actions of the About rows: 1 toggles auto-hiding viewer bars, 2 theme picker, 3 language picker,
// 4 feedback mail, 5 rate the app, 0/6/7 look up a family app in the store by its name.
public final class AboutRowClickListener implements Runnable {
    public final AboutFragment fragment;
    public final byte kind;

    public AboutRowClickListener(AboutFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        // Without a live activity nothing runs, and no dialog or intent is started.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        FragmentManager fm = fragment.getParentFragmentManager();
        switch (kind) {
            case 1:
                // A switch that has not been set up is skipped silently.
                if (fragment.autoHideSwitch != null) {
                    fragment.autoHideSwitch.toggle();
                }
                return;
            case 2:
                // Showing a dialog after state is saved would throw from the fragment manager. The
                // tag lookup stops a second tap from stacking a second picker.
                if (!fm.isStateSaved() && fm.findFragmentByTag(ThemePickerDialogFragment.TAG) == null) {
                    ThemePickerDialogFragment.newInstance(new OptionService(activity).getTheme())
                            .show(fm, ThemePickerDialogFragment.TAG);
                }
                return;
            case 3:
                if (!fm.isStateSaved() && fm.findFragmentByTag(LanguagePickerDialogFragment.TAG) == null) {
                    LanguagePickerDialogFragment.newInstance(new LocaleLangService(activity).getSelectedLanguage())
                            .show(fm, LanguagePickerDialogFragment.TAG);
                }
                return;
            case 4: {
                // A mailto: URI with no address lets only mail apps answer SENDTO. The subject is
                // the app name followed by the feedback label.
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                mail.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " "
                        + activity.getString(R.string.lbl_feedback));
                start(activity, mail);
                return;
            }
            case 5:
                fragment.showRateApp(activity);
                return;
            default: {
                // Kinds 6 and 7 each pick their own label. Kind 0, and any other kind not handled
                // above, falls back to the barcode app's label.
                int label = kind == 6 ? R.string.lbl_family_apps_saleapp
                        : kind == 7 ? R.string.lbl_family_apps_openoffice_viewer : R.string.lbl_family_apps_barcode;
                // Uri.encode keeps spaces and symbols in the localized name from breaking the
                // query string.
                start(activity, new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=" + Uri.encode(activity.getString(label)))));
            }
        }
    }

    public static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.show(activity, R.string.err_no_app_find_doc);
        }
    }
}
