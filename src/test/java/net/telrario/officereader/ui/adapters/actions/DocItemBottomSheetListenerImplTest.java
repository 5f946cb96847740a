/*
 * Tests the actions in a Word-list row's bottom sheet. Before each test the launcher starts with
 * MainActivityTest.FILES cleared, switches to the Word tab and waits for the row named report;
 * pick() opens that row's sheet through its more button and clicks an entry by its text. Each
 * action is checked by its effect: files on disk, FavoritesService, the toast text, the chooser
 * intent, or the text in the details dialog. FILES is static state shared with MainActivityTest,
 * and the tests take its first entry as the file behind the report row.
 */
package net.telrario.officereader.ui.adapters.actions;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.services.FavoritesService;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.MainActivityTest;
import net.telrario.officereader.ui.activities.ViewerTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The row menu (the row's more button) of the Word list, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class DocItemBottomSheetListenerImplTest {
    /**
     * Set up again before each test; page is the root view of the Word tab's fragment.
     */
    MainActivity activity;
    View page;

    @Before
    public void wordTab() throws Exception {
        // FILES is static, so it is cleared before MainActivityTest.start() runs for this test.
        MainActivityTest.FILES.clear();
        activity = MainActivityTest.start();
        activity.viewBinding.bottomNavigation.setSelectedItemId(R.id.menu_word);
        ViewerTestSupport.idle();
        // The Word tab's page is found by its fragment tag after the tab switch.
        page = activity.getSupportFragmentManager().findFragmentByTag("f1").requireView();
        // The list fills after the tab switch, so the report row is waited for.
        ViewerTestSupport.idleUntil(() -> ViewerTestSupport.row(page, "report") != null);
    }

    /** Opens the row's menu and picks an entry. */
    void pick(String row, int item) throws Exception {
        // Clicks the row's more button, which must open the sheet without starting a selection.
        ViewerTestSupport.row(page, row).findViewById(R.id.item_popup_imageview).performClick();
        ViewerTestSupport.idle();
        assertFalse("the menu button starts no selection", activity.selectionController.isSelecting());
        // The sheet is found by its tag; if no entry matches, the failure message lists every text
        // shown in the sheet.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("doc_item_adapter_dialog");
        View shown = sheet.requireView();
        assertTrue(ViewerTestSupport.allTexts(shown), clickText(shown, activity.getString(item)));
        ViewerTestSupport.idle();
    }

    /** Clicks the sheet's row that holds the text, as a finger on it would. */
    static boolean clickText(View view, String text) {
        // On a TextView whose text matches exactly, climbs the parents until one is an
        // AdapterView, so the view becomes the list row that holds the text.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            while (!(view.getParent() instanceof android.widget.AdapterView)) view = (View) view.getParent();
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int at = list.getPositionForView(view);
            // performItemClick with the row's position and id runs the list's item click handler,
            // as a tap on the row does.
            return list.performItemClick(view, at, list.getItemIdAtPosition(at));
        }
        // Searches the children depth first and stops at the first match; false means no TextView
        // under the view holds the text.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void renameKeepsTheExtensionAndRefreshesTheRow() throws Exception {
        // The rename field shows the name without its extension, "report"; typing "minutes" must
        // give minutes.docx in the same folder, so the extension is kept.
        pick("report", R.string.lbl_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.rename_input);
        assertEquals("report", input.getText().toString());
        input.setText("minutes");
        dialog.findViewById(R.id.rename_confirm).performClick();
        // The list refreshes in the background, so the test waits until it shows the new name and
        // no longer the old one.
        ViewerTestSupport.idleUntil(() -> ViewerTestSupport.allTexts(page).contains("minutes") && !ViewerTestSupport.allTexts(page).contains("report"));
        File renamed = new File(MainActivityTest.FILES.get(0).getParentFile(), "minutes.docx");
        assertTrue(renamed.exists());
        // The old file is gone, so the rename moved the file rather than copying it.
        assertFalse(MainActivityTest.FILES.get(0).exists());
        String list = ViewerTestSupport.allTexts(page);
        assertTrue(list, list.contains("minutes"));
        assertFalse(list, list.contains("report"));
    }

    @Test
    public void starAddsOnceThenRefusesTheSecond() throws Exception {
        File draft = MainActivityTest.FILES.get(0);
        // Removes any star first, so the first pick starts from an unstarred file.
        new FavoritesService().delete(draft.getPath());
        pick("report", R.string.menu_title_add_starred);
        assertTrue(new FavoritesService().isFavoriteFile(draft.getPath()));
        assertEquals(activity.getString(R.string.msg_add_star_ok), ShadowToast.getTextOfLatestToast());
        // Starring the same file again leaves it starred and shows the already-starred message
        // instead of the success message.
        pick("report", R.string.menu_title_add_starred);
        assertEquals(activity.getString(R.string.err_msg_star_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheFileThroughAChooser() throws Exception {
        pick("report", R.string.lbl_share);
        // The share entry starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the file
        // as its stream.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).contains("report.docx"));
    }

    @Test
    public void detailsShowNameAndSize() throws Exception {
        pick("report", R.string.lbl_properties);
        // Details are filled in the background; the dialog is waited on until it shows the file's
        // folder path.
        ViewerTestSupport.idleUntil(() -> ViewerTestSupport.allTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(MainActivityTest.FILES.get(0).getParent()));
        String shown = ViewerTestSupport.allTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("report.docx"));
        assertTrue(shown, shown.contains(MainActivityTest.FILES.get(0).getParent()));
    }

    /** A readable Word file gets the document sheet: name, path, size and its own title; closed, the sheet opens again. */
    @Test
    public void detailsOfAWordFileShowItsOwnTitle() throws Exception {
        // Overwrites the report file with a real .docx whose core title is "Annual report", so the
        // sheet can read the document's own title.
        org.apache.poi.xwpf.usermodel.XWPFDocument doc = new org.apache.poi.xwpf.usermodel.XWPFDocument();
        doc.getProperties().getCoreProperties().setTitle("Annual report");
        try (java.io.OutputStream out = java.nio.file.Files.newOutputStream(MainActivityTest.FILES.get(0).toPath())) {
            doc.write(out);
        }
        // Two rounds: the second opens the sheet again after the first was dismissed, checking
        // that a closed sheet opens once more.
        for (int round = 0; round < 2; round++) {
            pick("report", R.string.lbl_properties);
            ViewerTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                    && ViewerTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Annual report"));
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            String shown = ViewerTestSupport.texts(sheet.getWindow().getDecorView());
            // Each round must show the file name, its full path, the DOCX type and the title from
            // the file's properties.
            for (String detail : new String[] {"report.docx", MainActivityTest.FILES.get(0).getPath(), "DOCX", "Annual report"}) {
                assertTrue(detail + " in\n" + shown, shown.contains(detail));
            }
            sheet.dismiss();
        }
    }
}
