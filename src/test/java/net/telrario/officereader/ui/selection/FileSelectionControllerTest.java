/*
 * Exercises MainActivity's file selection mode through its FileSelectionController, using files
 * from the MainActivityTest helpers. Each test clears the shared MainActivityTest.FILES list,
 * starts the activity, waits until the wanted rows appear, and then starts selection with a long
 * press. Later taps add rows, and the controller's delete, share and select-all buttons are
 * clicked directly. Work that doesn't finish in one looper pass is waited for with idle loops
 * capped at 30 rounds, and removeFromTab covers the same delete path for the Recent and Starred
 * lists on Home.
 */
package net.telrario.officereader.ui.selection;

import android.view.View;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.MainActivityTest;
import net.telrario.officereader.ui.activities.ViewerTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.row;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class FileSelectionControllerTest {

    @Test
    public void longPressSelectsAndDeleteRemovesTheFile() throws Exception {
        // FILES is a static list shared with MainActivityTest, so it is emptied before each test
        // adds its own file.
        MainActivityTest.FILES.clear();
        File draft = MainActivityTest.make("draft.docx");
        MainActivity activity = MainActivityTest.start();
        // Selecting the Word tab shows the page whose fragment tag is f1.
        activity.viewBinding.bottomNavigation.setSelectedItemId(R.id.menu_word);
        ViewerTestSupport.idle();
        View page = activity.getSupportFragmentManager().findFragmentByTag("f1").requireView();
        // Rows appear only after loading, so the test idles until the draft row exists before it
        // looks it up.
        ViewerTestSupport.idleUntil(() -> row(page, "draft") != null);
        View draftRow = row(page, "draft");
        // A long press both enters selection mode and selects the pressed row, which gives the
        // count of one below.
        draftRow.performLongClick();
        ViewerTestSupport.idle();
        FileSelectionController controller = activity.selectionController;
        assertTrue(controller.isSelecting());
        assertEquals(1, controller.getSelectedFiles().size());

        // Delete only asks for confirmation; the file goes after the confirm button in the latest
        // dialog is clicked.
        controller.deleteButton.performClick();
        ViewerTestSupport.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.file_selection_delete_confirm).performClick();
        // The deletion doesn't finish in one idle, so idling repeats, at most 30 times, while the
        // file still exists.
        for (int i = 0; i < 30 && draft.exists(); i++) ViewerTestSupport.idle();
        assertFalse(draft.exists());
        // Waiting until draft is gone and report is still listed shows the list was refreshed
        // rather than emptied.
        ViewerTestSupport.idleUntil(() -> !ViewerTestSupport.allTexts(page).contains("draft") && ViewerTestSupport.allTexts(page).contains("report"));
        String list = ViewerTestSupport.allTexts(page);
        assertFalse(list, list.contains("draft"));
        assertTrue(list, list.contains("report"));
        assertFalse(controller.isSelecting());
    }

    @Test
    public void shareSendsEverySelectedFileAndEndsSelection() throws Exception {
        MainActivityTest.FILES.clear();
        MainActivityTest.make("draft.docx");
        MainActivity activity = MainActivityTest.start();
        activity.viewBinding.bottomNavigation.setSelectedItemId(R.id.menu_word);
        ViewerTestSupport.idle();
        View page = activity.getSupportFragmentManager().findFragmentByTag("f1").requireView();
        ViewerTestSupport.idleUntil(() -> row(page, "draft") != null && row(page, "report") != null);
        row(page, "draft").performLongClick();
        // While selecting, a plain click adds the row to the selection instead of opening the
        // file.
        row(page, "report").performClick();
        ViewerTestSupport.idle();
        FileSelectionController controller = activity.selectionController;
        assertEquals(2, controller.getSelectedFiles().size());

        controller.shareButton.performClick();
        // Sharing ends selection once the intent is sent, so the loop waits on isSelecting rather
        // than on a file.
        for (int i = 0; i < 30 && controller.isSelecting(); i++) ViewerTestSupport.idle();
        assertFalse(controller.isSelecting());
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser; the real send intent travels inside it as
        // EXTRA_INTENT.
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Two files give ACTION_SEND_MULTIPLE with a list of streams, and the list's text must
        // name both files.
        String streams = String.valueOf(send.getParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM));
        assertTrue(streams, streams.contains("draft.docx") && streams.contains("report.docx"));
    }

    @Test
    public void selectAllTogglesAndBackLeavesSelection() throws Exception {
        MainActivityTest.FILES.clear();
        MainActivityTest.make("draft.docx");
        MainActivity activity = MainActivityTest.start();
        activity.viewBinding.bottomNavigation.setSelectedItemId(R.id.menu_word);
        ViewerTestSupport.idle();
        View page = activity.getSupportFragmentManager().findFragmentByTag("f1").requireView();
        ViewerTestSupport.idleUntil(() -> row(page, "draft") != null && row(page, "report") != null);
        row(page, "draft").performLongClick();
        FileSelectionController controller = activity.selectionController;
        // From one selected row, select all selects both rows, and a second press clears them all
        // while selection mode stays on.
        controller.selectAllButton.performClick();
        assertEquals(2, controller.getSelectedCount());
        controller.selectAllButton.performClick();
        assertEquals(0, controller.getSelectedCount());
        assertTrue("selection mode stays with nothing selected", controller.isSelecting());
        row(page, "report").performClick();
        ViewerTestSupport.idle();
        assertEquals(1, controller.getSelectedCount());
        assertEquals("a click while selecting opens nothing", null, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
        // Back is taken by selection mode: it ends selecting and the activity does not finish.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(controller.isSelecting());
        assertFalse(activity.isFinishing());
    }

    /** Home started, the tab's list shown, the named row selected by a long press and removed with Delete: the list's page. */
    private static View removeFromTab(int tab, Class<?> list, String name) throws Exception {
        // Unlike the other tests, this starts on the Home page, tag f0, whose tabs hold the Recent
        // and Starred lists as child fragments.
        MainActivity activity = MainActivityTest.start();
        net.telrario.officereader.ui.fragments.HomeFragment home = (net.telrario.officereader.ui.fragments.HomeFragment)
                activity.getSupportFragmentManager().findFragmentByTag("f0");
        home.binding.tabs.getTabAt(tab).select();
        ViewerTestSupport.idle();
        // The tab's list is found among Home's child fragments by its class, and its view is the
        // page returned.
        View page = home.getChildFragmentManager().getFragments().stream()
                .filter(list::isInstance).findFirst().get().requireView();
        ViewerTestSupport.idleUntil(() -> row(page, name) != null);
        row(page, name).performLongClick();
        FileSelectionController controller = activity.selectionController;
        controller.deleteButton.performClick();
        ViewerTestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.file_selection_delete_confirm).performClick();
        // Returns once selection has ended, which marks the removal as done.
        for (int i = 0; i < 30 && controller.isSelecting(); i++) ViewerTestSupport.idle();
        return page;
    }

    @Test
    public void removingFromRecentKeepsTheFile() throws Exception {
        MainActivityTest.FILES.clear();
        net.telrario.officereader.services.RecentService recent = new net.telrario.officereader.services.RecentService();
        // Empties the recent index first so entries left by earlier tests don't appear in the
        // list.
        for (String path : recent.getIndexedPaths()) recent.deleteItem(path);
        View page = removeFromTab(1, net.telrario.officereader.ui.fragments.home.RecentFragment.class, "slides");
        String slides = MainActivityTest.FILES.get(1).getPath();
        // Removing from Recent drops only the index entry; the file on disk stays.
        assertFalse(new net.telrario.officereader.services.RecentService().getIndexedPaths().contains(slides));
        assertTrue(new File(slides).exists());
        // The row leaves with the list's remove animation.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(ViewerTestSupport.allTexts(page), ViewerTestSupport.allTexts(page).contains("slides"));
    }

    @Test
    public void removingFromStarredKeepsTheFile() throws Exception {
        MainActivityTest.FILES.clear();
        net.telrario.officereader.services.FavoritesService favorites = new net.telrario.officereader.services.FavoritesService();
        // Unstars every path first so earlier tests' stars don't appear in the list.
        for (String path : favorites.getIndexedPaths()) favorites.delete(path);
        View page = removeFromTab(2, net.telrario.officereader.ui.fragments.home.StarFragment.class, "report");
        String report = MainActivityTest.FILES.get(0).getPath();
        // In Starred the delete button unstars the file instead of deleting it.
        assertFalse(favorites.isFavoriteFile(report));
        assertTrue(new File(report).exists());
        // Runs two seconds of looper time so the remove animation ends before the row texts are
        // checked.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(ViewerTestSupport.allTexts(page), ViewerTestSupport.allTexts(page).contains("report"));
    }
}
