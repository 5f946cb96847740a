/*
 * Drives the rename dialog for report.docx, the first document the home screen makes. It checks
 * the error text for each refused name and that confirming the unchanged name just closes the
 * dialog. It also checks that a new name reaches the callback as a File with the old extension
 * kept. No file is renamed here; the callback only records its target.
 */
package net.telrario.officereader.ui;

import android.app.Dialog;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.MainActivity;
import net.telrario.officereader.ui.activities.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class RenameFileDialogTest {
    @Test
    public void refusesBlankSlashAndTakenNamesAndKeepsTheExtension() throws Exception {
        // FILES is static and start appends to it, so it is cleared first to make index 0
        // report.docx.
        MainActivityTest.FILES.clear();
        MainActivity activity = MainActivityTest.start();
        File report = MainActivityTest.FILES.get(0);
        // A taken.docx beside the report makes typing "taken" collide once the extension is added.
        Files.write(new File(report.getParentFile(), "taken.docx").toPath(), "x".getBytes());
        List<File> asked = new ArrayList<>();
        Dialog dialog = RenameFileDialog.show(activity, report, target -> asked.add(target));
        EditText input = dialog.findViewById(R.id.rename_input);
        TextInputLayout layout = dialog.findViewById(R.id.rename_input_layout);
        String[][] refused = {{" ", "Enter a valid file name"}, {"a/b", "Enter a valid file name"},
                {"..", "Enter a valid file name"}, {"taken", "A file with this name already exists"}};
        for (String[] r : refused) {
            input.setText(r[0]);
            dialog.findViewById(R.id.rename_confirm).performClick();
            // The typed input labels a failed assertion, so the failing case is named.
            assertEquals(r[0], r[1], String.valueOf(layout.getError()));
        }
        assertTrue(asked.isEmpty());
        // Confirming the current name closes the dialog without calling back.
        input.setText("report");
        dialog.findViewById(R.id.rename_confirm).performClick();
        assertFalse("the same name closes the dialog", dialog.isShowing());
        assertTrue(asked.isEmpty());

        dialog = RenameFileDialog.show(activity, report, target -> asked.add(target));
        ((EditText) dialog.findViewById(R.id.rename_input)).setText(" minutes ");
        dialog.findViewById(R.id.rename_confirm).performClick();
        assertEquals(List.of(new File(report.getParentFile(), "minutes.docx")), asked);
    }
}
