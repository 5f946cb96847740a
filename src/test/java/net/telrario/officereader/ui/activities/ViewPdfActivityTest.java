package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.PasswordDialog;
import net.telrario.officereader.utils.ViewerActivityUtils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The PDF viewer as the program opens it: a PDF sent with ACTION_VIEW. */
@RunWith(RobolectricTestRunner.class)
public class ViewPdfActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ViewPdfActivity open(int pages, String password) throws Exception {
        File file = folder.newFile(password == null ? "three.pdf" : "locked.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                    text.beginText();
                    text.setFont(PDType1Font.HELVETICA, 14);
                    text.newLineAtOffset(72, 700);
                    text.showText("Page " + (i + 1) + " cherry");
                    text.endText();
                }
            }
            if (password != null) {
                document.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            }
            document.save(file);
        }
        ShadowEnvironment.addExternalDir("sdcard");
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/pdf")
                .setComponent(ViewerActivityUtils.resolveViewerIntent(context, file.getName()).getComponent());
        ViewPdfActivity activity = Robolectric.buildActivity(ViewPdfActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void opensThePdfAndShowsItsPages() throws Exception {
        ViewPdfActivity activity = open(3, null);
        assertEquals(3, activity.viewBinding.pdfView.getPageCount());
        assertEquals(0, activity.viewBinding.pdfView.getCurrentPage());
        List<String> shown = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("three.pdf"));
        assertTrue(shown.toString(), shown.contains("1/3"));
    }

    @Test
    public void aLockedPdfRefusesAWrongPasswordAndOpensWithTheRightOne() throws Exception {
        ViewPdfActivity activity = open(2, "secret");
        PasswordDialog dialog = activity.passwordDialog;
        assertTrue(dialog.isShowing());
        dialog.editText.setText("wrong");
        dialog.confirmButton.performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.msg_password_incorrect), String.valueOf(dialog.inputLayout.getError()));
        assertFalse(activity.hasLoadedDocument());
        dialog.editText.setText("secret");
        dialog.confirmButton.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, activity.viewBinding.pdfView.getPageCount());
    }

    @Test
    public void thePagesSheetJumpsToATypedPageWithinTheDocument() throws Exception {
        ViewPdfActivity activity = open(3, null);
        activity.viewBinding.bottomButtons.pagesButton.performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText input = sheet.findViewById(R.id.pdf_pages_jump_input);
        input.setText("9");
        sheet.findViewById(R.id.pdf_pages_jump_go).performClick();
        idle();
        assertEquals(0, activity.viewBinding.pdfView.getCurrentPage());
        assertTrue(sheet.isShowing());
        input.setText("3");
        sheet.findViewById(R.id.pdf_pages_jump_go).performClick();
        idle();
        assertEquals(2, activity.viewBinding.pdfView.getCurrentPage());
        assertEquals("3 / 3", String.valueOf(activity.viewBinding.pdfPageIndicator.getText()));
    }

    @Test
    public void searchFindsTheWordOnEveryPageAndNextStepsThroughTheHits() throws Exception {
        ViewPdfActivity activity = open(3, null);
        assertTrue(activity.optionsMenu.performIdentifierAction(R.id.menu_search, 0));
        activity.viewBinding.appbar.searchview.getSearchEditText().setText("CHERRY");
        idle();
        assertEquals(3, activity.viewBinding.pdfView.getSearchResultCount());
        activity.viewBinding.appbar.searchview.p.performClick();
        idle();
        assertEquals(1, activity.viewBinding.pdfView.getCurrentPage());
        List<String> shown = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("2 / 3"));
    }

    @Test
    public void thumbnailsShowEveryPageDrawnAndATapJumpsToIt() throws Exception {
        ViewPdfActivity activity = open(3, null);
        activity.viewBinding.bottomButtons.pagesButton.performClick();
        idle();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(R.id.menu_view_thumbnails).performClick();
        idle();
        Dialog thumbnails = ShadowDialog.getLatestDialog();
        RecyclerView list = thumbnails.findViewById(R.id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        ImageView first = list.getChildAt(0).findViewById(R.id.item_imageview);
        for (int i = 0; i < 10 && first.getDrawable() == null; i++) idle();
        assertTrue(first.getDrawable() != null && first.getDrawable().getIntrinsicHeight() > 0);
        list.getChildAt(2).findViewById(R.id.item_cardview).performClick();
        idle();
        assertEquals(2, activity.viewBinding.pdfView.getCurrentPage());
    }
}
