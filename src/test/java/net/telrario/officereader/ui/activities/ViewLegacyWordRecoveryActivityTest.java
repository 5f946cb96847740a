/*
 * Drives the repair path for a damaged .doc. The corrupted file is opened in the general viewer,
 * which fails to load it and offers a repair dialog. Confirming that dialog starts the recovery
 * activity and finishes the viewer. The recovery activity is then opened with the exact intent the
 * viewer started, and must show the original text.
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.idle;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.wordText;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import net.telrario.officereader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewLegacyWordRecoveryActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Waits until either the document has loaded or a dialog is showing, whichever comes first,
     * polling up to 1500 times at 20 ms. It then idles 200 more so work queued after that moment
     * can settle. It returns in both cases, so callers must assert which one happened.
     */
    private static <T extends ViewOfficeActivity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        for (int i = 0; i < 1500 && !activity.documentLoaded
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) idle(20);
        idle(200);
        return activity;
    }

    /** A .doc whose compound-file header names an unsupported sector size: the viewer offers Repair, the copy opens. */
    @Test
    public void damagedDocIsRepairedIntoTheRecoveryViewer() throws Exception {
        byte[] bytes = ViewerTestSupport.legacyWord("Recovered memo\rSecond paragraph\r");
        // Overwrites one byte of the compound-file header, the damage the doc comment above
        // describes. The paragraphs themselves stay intact for the repair to recover.
        bytes[30] = 10;
        File file = folder.newFile("broken.doc");
        Files.write(file.toPath(), bytes);
        ShadowEnvironment.addExternalDir("sdcard");
        ViewOfficeActivity viewer = open(ViewOfficeActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/msword")
                .setClassName(RuntimeEnvironment.getApplication(), ViewOfficeActivity.class.getName()));
        // The open helper returned because the offer dialog appeared, not because the document
        // loaded.
        assertTrue(!viewer.documentLoaded);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        offer.findViewById(R.id.app_message_confirm).performClick();
        Intent started = null;
        // The started activity is polled rather than read once, because the confirm click may lead
        // to the start only after further looper work. If nothing starts within 1500 rounds,
        // started stays null and the class-name check fails.
        for (int i = 0; i < 1500 && started == null; i++) {
            idle(20);
            started = shadowOf(viewer).getNextStartedActivity();
        }
        assertEquals(ViewLegacyWordRecoveryActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(viewer.isFinishing());
        // Reuses the started intent, so the recovery activity receives exactly the data and extras
        // the viewer put into it.
        ViewLegacyWordRecoveryActivity recovery = open(ViewLegacyWordRecoveryActivity.class, started);
        assertTrue(recovery.documentLoaded);
        assertTrue(wordText(recovery), wordText(recovery).contains("Recovered memo"));
    }
}
