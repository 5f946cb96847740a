/*
 * Tests FolderActivity browsing on a simulated internal storage. Each test adds an external
 * storage root, builds files under it and opens the activity with STORAGE_ID "internal". It then
 * polls, because listings load asynchronously. fragmentStack holds one fragment per opened folder,
 * and the last one is the visible list. tabPaths holds the matching path entries. The row helper
 * finds a clickable row by its text, and internalStorage sets up a Reports folder with q1.pdf for
 * reuse. The tests cover browsing into a folder, creating a folder, opening a file's viewer,
 * restoring a comma in a folder name after recreation, and starting at the storage root.
 */
package net.telrario.officereader.files;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import net.telrario.officereader.ui.activities.ViewerTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.idle;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.allTexts;

/**
 * Runs every test on a 360dp by 1000dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class FolderActivityTest {
    /** The clickable body of the folder list row that shows the given text. */
    static View row(View view, String text) {
        // Keeps only the row's folder_item_content view. The tests treat a null result as "no such
        // row yet".
        return ViewerTestSupport.row(view, text, row -> row.getId() == net.telrario.officereader.R.id.folder_item_content);
    }

    @Test
    public void browsesTheStorageIntoAFolder() throws Exception {
        // Gives Environment an external storage directory for this test.
        ShadowEnvironment.addExternalDir("emulated");
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Reports").mkdirs();
        Files.write(new File(root, "Reports/q1.pdf").toPath(), "x".getBytes());
        Files.write(new File(root, "readme.txt").toPath(), "hello".getBytes());

        Intent intent = FolderActivity.newIntent(RuntimeEnvironment.getApplication())
                .putExtra(FolderActivity.STORAGE_ID, "internal");
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
        // The listing loads asynchronously, so the test waits until both top-level entries are
        // shown.
        ViewerTestSupport.idleUntil(() -> allTexts(activity.fragmentStack.getLast().requireView()).contains("Reports")
                && allTexts(activity.fragmentStack.getLast().requireView()).contains("readme"));
        assertEquals("Internal storage", String.valueOf(activity.getSupportActionBar().getTitle()));
        String top = allTexts(activity.fragmentStack.getLast().requireView());
        assertTrue(top, top.contains("Reports") && top.contains("readme"));
        // q1.pdf is inside Reports, so its absence shows the listing covers only the current
        // folder.
        assertFalse(top, top.contains("q1"));

        row(activity.fragmentStack.getLast().requireView(), "Reports").performClick();
        // Opening Reports pushes a second fragment. The wait also covers its own asynchronous
        // listing.
        ViewerTestSupport.idleUntil(() -> activity.fragmentStack.size() == 2 && allTexts(activity.fragmentStack.getLast().requireView()).contains("q1"));
        assertEquals(2, activity.fragmentStack.size());
        String inner = allTexts(activity.fragmentStack.getLast().requireView());
        assertTrue(inner, inner.contains("q1"));
        assertFalse(inner, inner.contains("readme"));
        // The breadcrumb bar must name the folder that was opened.
        assertTrue(allTexts(activity.binding.breadCrumbsView), allTexts(activity.binding.breadCrumbsView).contains("Reports"));
    }

    /**
     * Shared setup: a storage root with Reports/q1.pdf, where the file starts with a PDF header.
     * It returns once the Reports row is present.
     */
    static FolderActivity internalStorage() throws Exception {
        ShadowEnvironment.addExternalDir("emulated");
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Reports").mkdirs();
        Files.write(new File(root, "Reports/q1.pdf").toPath(), "%PDF-1.4".getBytes());
        Intent intent = FolderActivity.newIntent(RuntimeEnvironment.getApplication())
                .putExtra(FolderActivity.STORAGE_ID, "internal");
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
        ViewerTestSupport.idleUntil(() -> row(activity.fragmentStack.getLast().requireView(), "Reports") != null);
        return activity;
    }

    @Test
    public void createFolderMakesItAndRefusesAnEmptyOrTakenName() throws Exception {
        FolderActivity activity = internalStorage();
        androidx.fragment.app.Fragment top = activity.fragmentStack.getLast();
        top.requireView().findViewById(net.telrario.officereader.R.id.folder_create_button).performClick();
        idle();
        CreateFolderDialogFragment dialog = (CreateFolderDialogFragment)
                top.getChildFragmentManager().findFragmentByTag(CreateFolderDialogFragment.TAG);
        // A whitespace-only name keeps the confirm button disabled.
        dialog.nameInput.setText("  ");
        assertFalse("an empty name can't be confirmed", dialog.confirmButton.isEnabled());
        // submitName is called directly, bypassing the disabled button, to check that validation
        // itself rejects the name.
        dialog.submitName();
        assertEquals("This name cannot be used", String.valueOf(dialog.nameLayout.getError()));
        dialog.nameInput.setText("Reports");
        dialog.confirmButton.performClick();
        // The check for an existing name finishes asynchronously, so the test idles up to 30 times
        // until an error appears.
        for (int i = 0; i < 30 && dialog.nameLayout.getError() == null; i++) idle();
        assertEquals("A folder with this name already exists", String.valueOf(dialog.nameLayout.getError()));
        dialog.nameInput.setText("Invoices");
        dialog.confirmButton.performClick();
        // Success must close the dialog and refresh the open list to show the new folder.
        ViewerTestSupport.idleUntil(() -> !dialog.isAdded() && allTexts(top.requireView()).contains("Invoices"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Invoices").isDirectory());
        assertTrue(allTexts(top.requireView()), allTexts(top.requireView()).contains("Invoices"));
    }

    @Test
    public void aFileRowOpensItsViewer() throws Exception {
        FolderActivity activity = internalStorage();
        row(activity.fragmentStack.getLast().requireView(), "Reports").performClick();
        idle();
        View inner = activity.fragmentStack.getLast().requireView();
        // The inner listing is loaded asynchronously, so the test idles up to 30 times for the
        // q1.pdf row.
        for (int i = 0; i < 30 && row(inner, "q1.pdf") == null; i++) idle();
        row(inner, "q1.pdf").performClick();
        idle();
        // Reads the intent the row click started: ViewPdfActivity, with the path in the filePath
        // extra.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(net.telrario.officereader.ui.activities.ViewPdfActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("filePath").endsWith("Reports/q1.pdf"));
    }

    @Test
    public void aFolderNameWithACommaSurvivesRecreation() throws Exception {
        ShadowEnvironment.addExternalDir("emulated");
        File folder = new File(Environment.getExternalStorageDirectory(), "Q1, Q2");
        folder.mkdirs();
        Intent intent = FolderActivity.newIntent(RuntimeEnvironment.getApplication())
                .putExtra(FolderActivity.STORAGE_ID, "internal");
        org.robolectric.android.controller.ActivityController<FolderActivity> controller =
                Robolectric.buildActivity(FolderActivity.class, intent).setup();
        FolderActivity activity = controller.get();
        ViewerTestSupport.idleUntil(() -> row(activity.fragmentStack.getLast().requireView(), "Q1, Q2") != null);
        row(activity.fragmentStack.getLast().requireView(), "Q1, Q2").performClick();
        // Two entries: the storage root and the opened folder.
        ViewerTestSupport.idleUntil(() -> activity.tabPaths.size() == 2);

        // recreate runs the activity's save and restore cycle.
        FolderActivity recreated = controller.recreate().get();
        idle();
        assertEquals(2, recreated.tabPaths.size());
        // The restored entry is the display name, a comma, then the canonical path. The comma
        // inside "Q1, Q2" must not split the entry.
        assertEquals("Q1, Q2," + folder.getCanonicalPath(), recreated.tabPaths.get(1));
    }

    @Test
    public void aStartPathAtTheStorageRootOpensOnlyTheRootTab() throws Exception {
        ShadowEnvironment.addExternalDir("emulated");
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        Intent intent = FolderActivity.newIntent(RuntimeEnvironment.getApplication())
                .putExtra(FolderActivity.STORAGE_ID, "internal");
        // This first activity is used only to read the storage's mountPoint.
        FolderActivity probe = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
        // The start path is set to the storage root itself.
        intent.putExtra(FolderActivity.STORAGE_INTERNAL_PATH, probe.currentStorage.mountPoint);
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
        idle();
        // A start path at the root must not add a second tab for the same folder.
        assertEquals(activity.tabPaths.toString(), 1, activity.tabPaths.size());
    }
}
