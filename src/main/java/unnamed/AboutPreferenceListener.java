/*
 * Handles fragment results from the language and theme picker dialogs for an AboutFragment, with
 * type choosing which one. Each branch reads the picked value from the bundle and checks that it
 * is supported and that the fragment and its activity are still usable. It acts only when the
 * value differs from the saved setting. A language change saves the locale and refreshes the
 * fragment. A theme change saves and applies the theme, then recreates the screens.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import net.telrario.officereader.services.LocaleLangService;
import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.ui.activities.BaseActivity;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.fragments.AboutFragment;
import net.telrario.officereader.ui.fragments.LanguagePickerDialogFragment;
import net.telrario.officereader.ui.fragments.ThemePickerDialogFragment;

public final class AboutPreferenceListener implements FragmentResultListener {
    public final byte type;
    public final AboutFragment fragment;

    public AboutPreferenceListener(AboutFragment fragment, byte type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onFragmentResult(String s, Bundle bundle) {
        
        // Type 0 means a theme result; any other value is treated as a language result.
        switch (this.type) {
            default: {
                String language = bundle.getString("language");
                Activity activity = this.fragment.getActivity();
                // Results can arrive after the fragment is detached or while its activity is
                // closing, and the services below are built on that activity, so those cases are
                // skipped.
                if (LanguagePickerDialogFragment.isSupportedLanguage(language)
                        && this.fragment.isAdded()
                        && activity != null
                        && !activity.isFinishing()
                        && !activity.isDestroyed()) {
                    LocaleLangService localeLangService = new LocaleLangService(activity);
                    // A case-insensitive match with the stored language skips locale changes that
                    // would change nothing.
                    if (!language.equalsIgnoreCase(localeLangService.getSelectedLanguage())) {
                        localeLangService.setLocale(language);
                        this.fragment.updateState();
                    }
                }
                return;
            }
            case 0: {
                // A missing key yields -1, which is then judged by isSupportedTheme like any other
                // value.
                int theme = bundle.getInt("theme", -1);
                Activity activity = this.fragment.getActivity();
                if (ThemePickerDialogFragment.isSupportedTheme(theme)
                        && this.fragment.isAdded()
                        && activity != null
                        && !activity.isFinishing()
                        && !activity.isDestroyed()) {
                    OptionService optionService = new OptionService(activity);
                    if (optionService.getTheme() != theme) {
                        optionService.setTheme(theme);
                        // Picking theme 2 also clears the static
                        // BaseActivity.isThemeChangedInAppThemeFixed flag.
                        if (theme == 2) {
                            BaseActivity.isThemeChangedInAppThemeFixed = false;
                        }
                        ThemeUtils.applyTheme(theme);
                        this.fragment.updateState();
                        // The parent is read before this activity is recreated. A MainActivity
                        // parent is recreated at once; otherwise the static
                        // MainActivity.shouldRecreate flag is set instead.
                        Activity parentActivity = activity.getParent();
                        activity.recreate();
                        if (parentActivity instanceof MainActivity) {
                            parentActivity.recreate();
                        } else {
                            MainActivity.shouldRecreate = true;
                        }
                    }
                }
                return;
            }
        }
    }
}
