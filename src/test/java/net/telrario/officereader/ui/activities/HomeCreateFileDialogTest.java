/*
 * Uses the home screen's create button and its bottom sheet, found by tag home_create_file, to
 * make new documents in the public Documents folder. Names are checked before anything is written:
 * a blank name disables confirm, a name with a slash shows an error and a name that exists is
 * refused. A good name writes the file on the sheet's worker, closes the sheet and starts the
 * editor for its format. The tests wait for that by running the main looper a bounded number of
 * times.
 */
package net.telrario.officereader.ui.activities;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;

import net.telrario.officereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.idle;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HomeCreateFileDialogTest {
    @Test
    public void createSheetMakesTheFileAndOpensItsEditorAndRefusesEmptyOrBadNames() throws Exception {
        MainActivity activity = ViewerTestSupport.startHome();
        activity.viewBinding.fabCreateFile.performClick();
        idle();
        HomeCreateFileDialog sheet = (HomeCreateFileDialog)
                activity.getSupportFragmentManager().findFragmentByTag("home_create_file");
        View root = sheet.requireView();
        View confirm = root.findViewById(R.id.create_file_confirm);
        // The sheet opens with the name Untitled and confirm enabled.
        assertEquals("Untitled", sheet.nameInput.getText().toString());
        assertTrue(confirm.isEnabled());

        sheet.nameInput.setText("   ");
        assertFalse("a blank name can't be confirmed", confirm.isEnabled());

        // A slash is refused on confirm rather than while typing: the error shows and no activity
        // starts.
        sheet.nameInput.setText("a/b");
        confirm.performClick();
        idle();
        TextInputLayout nameLayout = root.findViewById(R.id.create_file_name_layout);
        assertEquals("Enter a valid file name", String.valueOf(nameLayout.getError()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The format is chosen before the name is typed; here the Excel button, giving plan.xlsx.
        root.findViewById(R.id.create_file_excel).performClick();
        sheet.nameInput.setText("plan");
        confirm.performClick();
        // The workbook is written on the sheet's worker; its result comes back on the main thread.
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentByTag("home_create_file") != null; i++) {
            idle();
        }
        File made = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "plan.xlsx");
        // A non-empty file shows the workbook was actually written, not just created.
        assertTrue(made + " made", made.isFile() && made.length() > 0);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(net.telrario.officereader.ui.activities.edit.EditExcelActivity.class.getName(), editor.getComponent().getClassName());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("home_create_file"));
    }

    /** Opens the sheet, picks the format, types the name and confirms; returns the editor started, if any. */
    static Intent create(MainActivity activity, int format, String name) throws Exception {
        activity.viewBinding.fabCreateFile.performClick();
        idle();
        HomeCreateFileDialog sheet = (HomeCreateFileDialog)
                activity.getSupportFragmentManager().findFragmentByTag("home_create_file");
        sheet.requireView().findViewById(format).performClick();
        sheet.nameInput.setText(name);
        sheet.requireView().findViewById(R.id.create_file_confirm).performClick();
        // Stops when the sheet is gone (success) or shows a name error (refusal), with 100 idles
        // as a limit so a hang fails the test instead of looping.
        for (int i = 0; i < 100 && sheet.isAdded() && sheet.nameLayout.getError() == null; i++) {
            idle();
        }
        // After a refusal nothing was started and this is null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachFormatMakesItsFileAndOpensItsEditorAndATakenNameIsRefused() throws Exception {
        MainActivity activity = ViewerTestSupport.startHome();
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        Object[][] cases = {{R.id.create_file_word, "memo", "memo.docx", "EditWordActivity"},
                {R.id.create_file_ppt, "deck", "deck.pptx", "EditPowerPointActivity"},
                {R.id.create_file_pdf, "form", "form.pdf", "EditPdfActivity"},
                {R.id.create_file_txt, "todo.docx", "todo.txt", "EditLargeTextActivity"}};
        for (Object[] c : cases) {
            Intent editor = create(activity, (Integer) c[0], (String) c[1]);
            File made = new File(documents, (String) c[2]);
            assertTrue(made + " made", made.isFile());
            // The short class name may be package-qualified, so everything up to the last dot is
            // stripped before comparing.
            assertEquals((String) c[2], c[3], editor.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        // memo.docx now exists, so a second Word file named memo is refused and no editor starts.
        assertNull(create(activity, R.id.create_file_word, "memo"));
        HomeCreateFileDialog sheet = (HomeCreateFileDialog)
                activity.getSupportFragmentManager().findFragmentByTag("home_create_file");
        // The text shown for the taken name is checked word for word.
        assertEquals("A folder with this name already exists", String.valueOf(sheet.nameLayout.getError()));
    }
}
