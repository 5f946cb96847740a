package net.telrario.officereader.ui.selection;

import android.view.View;
import android.widget.TextView;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class FileSelectionControllerTest {
    static View row(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = row(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void longPressSelectsAndDeleteRemovesTheFile() throws Exception {
        MainActivityTest.FILES.clear();
        File draft = MainActivityTest.make("draft.docx");
        MainActivity activity = MainActivityTest.start();
        activity.viewBinding.bottomNavigation.setSelectedItemId(R.id.menu_word);
        MainActivityTest.idle();
        View page = activity.getSupportFragmentManager().findFragmentByTag("f1").requireView();
        View draftRow = row(page, "draft");
        draftRow.performLongClick();
        MainActivityTest.idle();
        FileSelectionController controller = activity.selectionController;
        assertTrue(controller.isSelecting());
        assertEquals(1, controller.getSelectedFiles().size());

        controller.deleteButton.performClick();
        MainActivityTest.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.file_selection_delete_confirm).performClick();
        for (int i = 0; i < 20 && draft.exists(); i++) MainActivityTest.idle();
        assertFalse(draft.exists());
        MainActivityTest.idle();
        String list = MainActivityTest.texts(page);
        assertFalse(list, list.contains("draft"));
        assertTrue(list, list.contains("report"));
        assertTrue(controller.getSelectedFiles().isEmpty());
    }
}
