package net.telrario.officereader.ui.activities;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;

import net.telrario.officereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HomeCreateFileDialogTest {
    static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void createSheetMakesTheFileAndOpensItsEditorAndRefusesEmptyOrBadNames() throws Exception {
        ShadowEnvironment.addExternalDir("emulated");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        activity.viewBinding.fabCreateFile.performClick();
        idle();
        HomeCreateFileDialog sheet = (HomeCreateFileDialog)
                activity.getSupportFragmentManager().findFragmentByTag("home_create_file");
        View root = sheet.requireView();
        View confirm = root.findViewById(R.id.create_file_confirm);
        assertEquals("Untitled", sheet.nameInput.getText().toString());
        assertTrue(confirm.isEnabled());

        sheet.nameInput.setText("   ");
        assertFalse("a blank name can't be confirmed", confirm.isEnabled());

        sheet.nameInput.setText("a/b");
        confirm.performClick();
        idle();
        TextInputLayout nameLayout = root.findViewById(R.id.create_file_name_layout);
        assertEquals("Enter a valid file name", String.valueOf(nameLayout.getError()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        root.findViewById(R.id.create_file_excel).performClick();
        sheet.nameInput.setText("plan");
        confirm.performClick();
        // The workbook is written on the sheet's worker; its result comes back on the main thread.
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentByTag("home_create_file") != null; i++) {
            idle();
        }
        File made = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "plan.xlsx");
        assertTrue(made + " made", made.isFile() && made.length() > 0);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(net.telrario.officereader.ui.activities.edit.EditExcelActivity.class.getName(), editor.getComponent().getClassName());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("home_create_file"));
    }
}
