/*
 * Starts the home screen and follows three user paths: the scan button when no scanner is
 * available, the back button's steps from a type tab to closing the app, and saving a finished
 * scan. The scan result is fed straight to MainActivityCallbacks. The save sheet's window is then
 * attached and focused by hand so its posted keyboard step can run. The test then checks that the
 * typed name is saved as a PDF under Documents/Office Reader.
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import java.io.File;

import net.telrario.officereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import static org.robolectric.Shadows.shadowOf;

/** The home screen's scan button, a finished scan's save and back press, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MainActivityServicesTest {

    @Test
    public void scanButtonReportsThatNoScannerIsAvailable() throws Exception {
        MainActivity activity = ViewerTestSupport.startHome();
        // With no scanner available the press ends in the err_scan toast and the screen stays
        // open.
        activity.viewBinding.fabScan.performClick();
        ViewerTestSupport.idle();
        assertEquals(activity.getString(R.string.err_scan), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backGoesHomeFirstThenAsksOnceBeforeClosing() throws Exception {
        MainActivity activity = ViewerTestSupport.startHome();
        // Starting from the Word tab, the first back returns to position 0 without a toast.
        activity.viewBinding.bottomNavigation.setSelectedItemId(R.id.menu_word);
        ViewerTestSupport.idle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        ViewerTestSupport.idle();
        assertEquals(0, activity.selectedPosition);
        assertEquals(0, ShadowToast.shownToastCount());

        // Back on home, the next back only warns with msg_close_app, read from the toast's own
        // view.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ViewerTestSupport.idle();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.msg_close_app),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // A third back right after the warning finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A finished scan: the save sheet opens with the name focused and the keyboard up, and saving copies it into Documents. */
    @Test
    public void aFinishedScanIsSavedUnderTheTypedName() throws Exception {
        MainActivity activity = ViewerTestSupport.startHome();
        // The finished scan is a PDF written to the cache dir and returned as a file URI with
        // RESULT_OK.
        File scan = ViewerTestSupport.writePdf(new File(activity.getCacheDir(), "scan.pdf"), 2, null);
        new MainActivityCallbacks(activity).onActivityResult(new ActivityResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(scan))));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The window manager gives the sheet's window focus once it is attached, before the posted keyboard step runs.
        View decor = sheet.getWindow().getDecorView();
        // Tasks run one at a time until the decor has a view root, 100 at most, so the loop stops
        // before the posted keyboard step; a full idle here would run that step before focus is
        // given.
        for (int i = 0; i < 100 && decor.getViewRootImpl() == null; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        ((ShadowViewRootImpl) Shadow.extract(decor.getViewRootImpl())).callWindowFocusChanged(true);
        ViewerTestSupport.idle();
        EditText name = sheet.findViewById(R.id.save_file_dialog_input);
        assertTrue(sheet.isShowing() && name.hasFocus());
        // The shadow input method manager shows the keyboard was asked for.
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        name.setText("Receipt");
        sheet.findViewById(R.id.save_file_dialog_confirm).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Office Reader/Receipt.pdf");
        // The save finishes only after more queued work, so the loop waits for the sheet to close
        // and the file to appear together.
        ViewerTestSupport.idleUntil(() -> !sheet.isShowing() && saved.isFile());
        assertFalse(sheet.isShowing());
        assertTrue(saved.isFile());
    }
}
