package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.telrario.office.ss.control.SSControl;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.util.ModelUtil;
import net.telrario.officereader.ui.speech.SelectionReadAloudController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The CSV viewer: a CSV with quoted commas opens as a sheet with the right cells. */
@RunWith(RobolectricTestRunner.class)
public class ViewCsvActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensCsvWithQuotedCommas() throws Exception {
        ViewCsvActivity activity = open("people.csv", "Name,City,Amount\nAlice,\"Paris, France\",12.5\nBob,Berlin,7\n".getBytes(StandardCharsets.UTF_8));
        ViewerTestSupport.idleUntil(() -> activity.mainControl != null && activity.mainControl.getAppControl() != null);
        assertNotNull("sheet not shown", activity.mainControl.getAppControl());
        Sheet sheet = ((SSControl) activity.mainControl.getAppControl()).getWorkbook().getSheet(0);
        assertEquals("City", text(sheet, 0, 1));
        assertEquals("Paris, France", text(sheet, 1, 1));
        assertEquals("7", text(sheet, 2, 2));
        // the convert action writes the sheet as people.xlsx among the converted files
        ViewerTestSupport.idleUntil(activity::isOfficeViewReady);
        new ConvertOptionSelectListener(activity, (byte) 1).accept(0);
        File out = new File(android.os.Environment.getExternalStorageDirectory(), "Office Reader/Converted Files/people.xlsx");
        ViewerTestSupport.idleUntil(out::isFile);
        try (org.apache.poi.ss.usermodel.Workbook book = org.apache.poi.ss.usermodel.WorkbookFactory.create(out)) {
            assertEquals("Paris, France", book.getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
        }
    }

    /** A CSV whose encoding can't be told: the viewer asks for it, and the chosen one reads the text right. */
    @Test
    public void uncertainEncodingIsAskedForAndTheChoiceReadsTheText() throws Exception {
        ViewCsvActivity activity = open("cities.csv", "Name,City\nRen\u00e9,Z\u00fcrich\n".getBytes(java.nio.charset.Charset.forName("windows-1252")));
        android.app.Dialog dialog = null;
        for (int i = 0; i < 1500 && (dialog == null || !dialog.isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        }
        android.widget.Spinner choices = dialog.findViewById(net.telrario.officereader.R.id.xsv_encoding_choices);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (activity.getString(net.telrario.officereader.R.string.lbl_xsv_windows1252).equals(choices.getAdapter().getItem(i))) choices.setSelection(i);
        }
        dialog.findViewById(net.telrario.officereader.R.id.xsv_encoding_retry).performClick();
        ViewerTestSupport.idleUntil(() -> activity.mainControl != null && activity.mainControl.getAppControl() != null && activity.isOfficeViewReady());
        Sheet sheet = ((SSControl) activity.mainControl.getAppControl()).getWorkbook().getSheet(0);
        assertEquals("Ren\u00e9", text(sheet, 1, 0));
        assertEquals("Z\u00fcrich", text(sheet, 1, 1));
    }

    /** Read aloud: the chosen cell is spoken once the speech engine reports that it has started; its end ends the request. */
    @Test
    public void readAloudSpeaksTheChosenCellOnceTheEngineHasStarted() throws Exception {
        ViewCsvActivity activity = open("words.csv", "Hello,World\n".getBytes(StandardCharsets.UTF_8));
        ViewerTestSupport.idleUntil(() -> activity.documentReady && activity.isOfficeViewReady());
        // the engine's start and end of the utterance (the shadow reports both) show speaking, then end the request
        java.util.List<Object> events = new java.util.ArrayList<>();
        SelectionReadAloudController.Listener ui = activity.readAloudController.listener;
        activity.readAloudController.listener = new SelectionReadAloudController.Listener() {
            @Override public void onStateChanged(SelectionReadAloudController.State state) { events.add(state); ui.onStateChanged(state); }
            @Override public void onActiveChanged(boolean recording) { }
            @Override public void onError(int messageRes) { events.add(messageRes); }
        };
        activity.binding.btnReadAloud.performClick();
        android.speech.tts.TextToSpeech engine = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
        // (the host's part: a device's engine reports its start itself)
        shadowOf(engine).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        ViewerTestSupport.idle();
        assertEquals("Hello", shadowOf(engine).getLastSpokenText());
        assertEquals(java.util.Arrays.asList(SelectionReadAloudController.State.PREPARING,
                SelectionReadAloudController.State.SPEAKING, SelectionReadAloudController.State.IDLE), events);
    }

    /** Selected cells: the toolbar's Copy is on screen within the toolbar, and a tap puts the cells' text on the clipboard. */
    @Test
    public void copyOfSelectedCellsPutsTheirTextOnTheClipboard() throws Exception {
        ViewCsvActivity activity = open("fruit.csv", "Fruit,Color\nApple,Red\nPear,Green\n".getBytes(StandardCharsets.UTF_8));
        ViewerTestSupport.idleUntil(activity::isOfficeViewReady);
        // a long-press's range selection, then its event
        activity.getSpreadsheet().getSheetView().selectedCellRange(1, 0, 2, 1);
        activity.setSelectionToolbarVisible(true);
        ViewerTestSupport.idle();
        View copy = activity.binding.btnCopy, toolbar = activity.binding.selectionToolbar;
        int[] at = new int[2], box = new int[2];
        copy.getLocationOnScreen(at);
        toolbar.getLocationOnScreen(box);
        assertTrue(copy.getWidth() > 0 && copy.getHeight() > 0);
        assertTrue(at[0] >= box[0] && at[1] >= box[1] && at[0] + copy.getWidth() <= box[0] + toolbar.getWidth()
                && at[1] + copy.getHeight() <= box[1] + toolbar.getHeight());
        copy.performClick();
        ViewerTestSupport.idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Apple\tRed\nPear\tGreen", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    /** The CSV viewer started as another app's ACTION_VIEW would, on a file of that name and content. */
    private ViewCsvActivity open(String name, byte[] content) throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        File csv = folder.newFile(name);
        Files.write(csv.toPath(), content);
        return Robolectric.buildActivity(ViewCsvActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(csv), "text/csv")).setup().get();
    }

    private static String text(Sheet sheet, int row, int column) {
        return ModelUtil.instance().getFormatContents(sheet, sheet.getRow(row).getCellIfExists(column));
    }
}
