/*
 * Drives AboutActivity under Robolectric on a fixed tall screen: each test opens it with open(),
 * clicks a row, and checks the kept setting in OptionService or LocaleLangService along with the
 * row subtitle, app name or upgrade card. The theme and language tests go through pick(), which
 * finds the picker dialog by tag and clicks an option and then apply. The @Before and @After hooks
 * clear AppCompat's static activity set and reset the default night mode and
 * MainActivity.shouldRecreate, so what one test's pick leaves behind doesn't reach the next. The
 * billing and rating tests check the screen when billing reports unpaid and no review service
 * exists.
 */
package net.telrario.officereader.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;

import net.telrario.officereader.R;
import net.telrario.officereader.services.LocaleLangService;
import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.ui.activities.AboutActivity;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.ViewerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The theme and language rows of the About screen: a pick is kept, applied and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AboutFragmentTest {

    /**
     * Clearing before each test means a night-mode change from pick() reaches only the activity
     * this test built.
     */
    @Before
    public void forgetEarlierTestsActivities() {
        // Robolectric never destroys the activities of earlier tests, and AppCompat keeps them in a
        // static set: a night-mode change would reach them with their own (old) settings.
        ((java.util.Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
    }

    @After
    public void resetNightMode() {
        // A theme pick leaves these for the next start of the app; the next test starts afresh.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // The flag is static, so a recreation requested during this test would otherwise carry
        // into the next test's MainActivity.
        MainActivity.shouldRecreate = false;
    }

    /**
     * Registers an emulated external storage directory, builds the activity from its own intent,
     * runs it to resumed with setup(), then drains the main looper so posted work is done before
     * any assertion.
     */
    private static AboutActivity open() throws Exception {
        ShadowEnvironment.addExternalDir("emulated");
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class,
                AboutActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        ViewerTestSupport.idle();
        return activity;
    }

    /**
     * Each row holds its own about_row_subtitle view, so the lookup is scoped to the row given by
     * rowId.
     */
    private static String subtitle(AboutActivity activity, int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.about_row_subtitle)).getText().toString();
    }

    /**
     * Needs the dialog already shown and the looper idled, or the tag lookup fails the assertion;
     * the option is clicked before apply, in that order.
     */
    private static void pick(AboutActivity activity, String tag, int optionId, int applyId) throws Exception {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " shown", dialog);
        View sheet = dialog.requireView();
        sheet.findViewById(optionId).performClick();
        sheet.findViewById(applyId).performClick();
    }

    @Test
    public void pickedThemeIsKeptAppliedAndShown() throws Exception {
        AboutActivity activity = open();
        assertEquals(activity.getString(R.string.lbl_theme_system_default), subtitle(activity, R.id.about_theme));
        activity.findViewById(R.id.about_theme).performClick();
        ViewerTestSupport.idle();
        pick(activity, ThemePickerDialogFragment.TAG, R.id.menu_theme_dark, R.id.theme_picker_apply);

        // Checked before the looper runs the recreations that the pick posts (AppCompat's and the
        // app's own: the host can't run two recreations of one activity).
        assertEquals(1, new OptionService(RuntimeEnvironment.getApplication()).getTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The subtitle already shows the new label even though the posted recreations have not run
        // yet.
        assertEquals(activity.getString(R.string.lbl_theme_dark), subtitle(activity, R.id.about_theme));
    }

    @Test
    public void pickedLanguageBecomesTheAppLocaleAndIsShown() throws Exception {
        AboutActivity activity = open();
        activity.findViewById(R.id.about_language).performClick();
        ViewerTestSupport.idle();
        pick(activity, LanguagePickerDialogFragment.TAG, R.id.menu_language_de, R.id.language_picker_apply);
        // Unlike the theme test, the looper is idled after apply, so the language change and
        // subtitle update have run before the checks.
        ViewerTestSupport.idle();

        assertEquals("de", new LocaleLangService(RuntimeEnvironment.getApplication()).getSelectedLanguage());
        assertEquals(activity.getString(R.string.lbl_language_de), subtitle(activity, R.id.about_language));
    }

    @Test
    public void aStoredPaidFlagIsClearedWhileBillingAnswersUnpaid() throws Exception {
        // The paid flag is stored before the screen opens, so the check below shows that opening
        // it cleared the flag.
        new OptionService(RuntimeEnvironment.getApplication()).setPurchased(true);
        AboutActivity activity = open();
        assertFalse(new OptionService(activity).isPurchased());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.about_upgrade_card).getVisibility());
        // While unpaid, the header keeps the plain app_name rather than the plus label.
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.about_app_name)).getText().toString());
    }

    @Test
    public void upgradeFindsNothingToBuySoTheAppStaysUnpaid() throws Exception {
        AboutActivity activity = open();
        // Clicks the first upgrade row; with nothing to buy, the flow ends without setting paid
        // and the card stays.
        activity.aboutFragment.binding.aboutUpgradeRows.getChildAt(0).performClick();
        ViewerTestSupport.idle();
        assertFalse(new OptionService(activity).isPurchased());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.about_upgrade_card).getVisibility());
    }

    @Test
    public void aPurchaseRecordedWhileTheScreenIsOpenShowsThePlusVersion() throws Exception {
        AboutActivity activity = open();
        // Only a test sets paid: as a store's purchase answer would, through the kept setting.
        new OptionService(activity).setPurchased(true);
        // Idling lets the open screen react to the changed setting: the upgrade card hides and the
        // name switches to the plus label.
        ViewerTestSupport.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.about_upgrade_card).getVisibility());
        assertEquals(activity.getString(R.string.lbl_app_plus),
                ((TextView) activity.findViewById(R.id.about_app_name)).getText().toString());
    }

    @Test
    public void rateWithoutAReviewServiceOpensTheStorePageOnce() throws Exception {
        AboutActivity activity = open();
        activity.findViewById(R.id.about_rate).performClick();
        ViewerTestSupport.idle();
        // The store page is the first recorded launch, and the rate row is hidden afterwards so it
        // can't be used again.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertEquals(View.GONE, activity.findViewById(R.id.about_rate).getVisibility());
    }
}
