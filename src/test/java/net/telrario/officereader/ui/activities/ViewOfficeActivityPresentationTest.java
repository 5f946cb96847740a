/*
 * Robolectric tests for ViewOfficeActivity showing presentations. makePptx builds a three-slide
 * .pptx with Apache POI, and each test opens a deck as an ACTION_VIEW from another app would. The
 * tests then act through the activity: currentView cast to Presentation, the pageNumberItem title
 * "n/count", the search view, the pages and more sheets, volume keys, back and the per-file
 * settings in rememberService. Presentation's getCurrentIndex is zero-based while the title and
 * slideToImage count from 1, so slide 3 is index 2 and "3/3".
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.idle;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.texts;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import net.telrario.office.pg.control.Presentation;
import net.telrario.officereader.ui.fragments.dialogs.OfficeThumbnailDialogFragment;

import org.apache.poi.hslf.usermodel.HSLFSlide;
import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextBox;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.xslf.usermodel.SlideLayout;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics mode makes Bitmap drawing and PNG compression produce real pixels, which the
 * picture on slide 2 and the darkPixels checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewOfficeActivityPresentationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Three slides, each with a title and two bullets; slide 2 has a picture. Written with POI. */
    private File makePptx(String name) throws Exception {
        // The picture is a 60×40 solid red PNG; its red channel is 255, so it never counts as
        // dark.
        XMLSlideShow show = new XMLSlideShow();
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        for (int i = 1; i <= 3; i++) {
            // With the first master's TITLE_AND_CONTENT layout, placeholder 0 is the title and
            // placeholder 1 the body. clearText drops the layout's sample text before the two
            // bullets are added.
            XSLFSlide slide = show.createSlide(show.getSlideMasters().get(0).getLayout(SlideLayout.TITLE_AND_CONTENT));
            slide.getPlaceholder(0).setText("Slide title " + i);
            XSLFTextShape body = slide.getPlaceholder(1);
            body.clearText();
            body.addNewTextParagraph().addNewTextRun().setText("First bullet on slide " + i);
            // This bullet is the same on all three slides, so "sales rose" has three hits, while
            // "on slide 3" matches only slide 3's first bullet.
            body.addNewTextParagraph().addNewTextRun().setText("Second bullet: sales rose");
            // Only slide 1 gets a speaker note, which is the note the viewer shows on opening.
            if (i == 1) {
                ((XSLFTextShape) show.getNotesSlide(slide).getPlaceholder(org.apache.poi.sl.usermodel.Placeholder.BODY))
                        .setText("Speaker note: greet the room");
            }
            // The picture goes on slide 2 only, anchored at (500, 350) with size 120×80.
            if (i == 2) {
                slide.createPicture(show.addPicture(png.toByteArray(), PictureData.PictureType.PNG))
                        .setAnchor(new Rectangle(500, 350, 120, 80));
            }
        }
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            show.write(out);
        }
        return file;
    }

    /** Starts the viewer as another app's ACTION_VIEW would, and lets it read the file. */
    private static ViewOfficeActivity open(File file) throws Exception {
        return ViewerTestSupport.openOffice(file, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
    }

    /**
     * Samples every second pixel in both directions and counts those whose red is below 128. For
     * example, a 100×60 bitmap is sampled at 50×30 = 1500 points. Pure red counts as 0, so only
     * dark drawing such as text can pass the thresholds.
     */
    private static int darkPixels(Bitmap bitmap) {
        int dark = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (Color.red(bitmap.getPixel(x, y)) < 128) dark++;
            }
        }
        return dark;
    }

    @Test
    public void pptxOpensWithItsSlidesAndSlideCount() throws Exception {
        // The action bar title is the file name, and the deck opens on slide 1 of 3.
        ViewOfficeActivity activity = open(makePptx("talk.pptx"));
        assertTrue(activity.documentLoaded);
        assertEquals("talk.pptx", activity.getSupportActionBar().getTitle().toString());
        assertTrue(activity.currentView instanceof Presentation);
        Presentation presentation = (Presentation) activity.currentView;
        assertEquals(3, presentation.getSlideCount());
        assertEquals("1/3", activity.pageNumberItem.getTitle().toString());
        assertTrue("no text drawn on slide 1", darkPixels(presentation.slideToImage(1)) > 100);
    }

    @Test
    public void pagesSheetJumpsToTheTypedSlide() throws Exception {
        ViewOfficeActivity activity = open(makePptx("jump.pptx"));
        // The short idle lets the "office_pages" sheet be added before its view is looked up.
        activity.binding.bottomButtons.pagesButton.performClick();
        idle(300);
        android.view.View sheet = activity.getSupportFragmentManager().findFragmentByTag("office_pages").requireView();
        ((EditText) sheet.findViewById(net.telrario.officereader.R.id.pdf_pages_jump_input)).setText("3");
        sheet.findViewById(net.telrario.officereader.R.id.pdf_pages_jump_go).performClick();
        // Typing 3 and pressing Go lands on index 2, and the title reads "3/3".
        assertEquals(2, ((Presentation) activity.currentView).getCurrentIndex());
        assertEquals("3/3", activity.pageNumberItem.getTitle().toString());
        // volume up, at once, pages from the slide jumped to
        assertTrue(activity.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP)));
        // Volume up, sent right after the jump, moves to index 1 and "2/3". This shows the key
        // handler pages from the jumped-to slide, not from slide 1.
        idle(500);
        assertEquals(1, ((Presentation) activity.currentView).getCurrentIndex());
        assertEquals("2/3", activity.pageNumberItem.getTitle().toString());
    }

    /** A cut-short .pptx or .ppt: the parse error and no slides; a .pptx with more parts than the engine's zip limits allow: the limit message. */
    @Test
    public void damagedAndOversizedDecksShowTheirMessages() throws Exception {
        File good = makePptx("good.pptx");
        File damaged = new File(folder.getRoot(), "damaged.pptx");
        byte[] bytes = Files.readAllBytes(good.toPath());
        // Only the first third of the bytes is kept. A zip keeps its central directory at the end,
        // so the cut file cannot be read as a package and the parse error dialog is expected.
        Files.write(damaged.toPath(), Arrays.copyOf(bytes, bytes.length / 3));
        ViewOfficeActivity activity = open(damaged);
        assertTrue(!activity.documentLoaded);
        assertTrue(!(activity.currentView instanceof Presentation));
        assertEquals(activity.getString(net.telrario.officereader.R.string.document_error_parse),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        File oldDamaged = new File(folder.getRoot(), "damaged.ppt");
        try (HSLFSlideShow show = new HSLFSlideShow(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            show.createSlide().createTextBox().setText("Old slide");
            show.write(out);
            // The binary .ppt is cut to half its length and must give the same parse message as
            // the damaged .pptx.
            Files.write(oldDamaged.toPath(), Arrays.copyOf(out.toByteArray(), out.size() / 2));
        }
        activity = open(oldDamaged);
        assertTrue(!activity.documentLoaded);
        assertEquals(activity.getString(net.telrario.officereader.R.string.document_error_parse),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity = open(ViewerTestSupport.crowded(good, new File(folder.getRoot(), "crowded.pptx")));
        assertTrue(!activity.documentLoaded);
        assertEquals(activity.getString(net.telrario.officereader.R.string.document_error_limit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Types a query into the search view and waits for the search to post its count. */
    private static String search(ViewOfficeActivity activity, String query, String expected) throws Exception {
        // Submitting the query starts the search. The loop then polls up to 600 times at 50 ms
        // each, up to 30 s of looper time, and stops once the expected count appears. It returns
        // the last text either way, so a failing assertion prints what was shown.
        activity.binding.appbar.searchview.setQuery(query, true);
        String shown = "";
        for (int i = 0; i < 600 && !shown.contains(expected); i++) {
            idle(50);
            shown = texts(activity.binding.appbar.searchview);
        }
        return shown;
    }

    @Test
    public void searchCountsMatchesAndShowsTheirSlides() throws Exception {
        ViewOfficeActivity activity = open(makePptx("find.pptx"));
        activity.binding.appbar.searchview.showSearch(true);
        // Only slide 3 holds "on slide 3", so the count is "1 / 1" and the view moves to index 2.
        String shown = search(activity, "on slide 3", "1 / 1");
        assertTrue(shown, shown.contains("1 / 1"));
        assertEquals(2, ((Presentation) activity.currentView).getCurrentIndex());
        shown = search(activity, "sales rose", "1 / 3");
        assertTrue(shown, shown.contains("1 / 3"));
    }

    @Test
    public void binaryPptOpensWithItsSlides() throws Exception {
        // Binary slides have no layout placeholders here, so each title is a text box with its own
        // anchor.
        HSLFSlideShow show = new HSLFSlideShow();
        for (int i = 1; i <= 2; i++) {
            HSLFSlide slide = show.createSlide();
            HSLFTextBox box = slide.createTextBox();
            box.setText("Old slide title " + i);
            box.setAnchor(new Rectangle(50, 40, 600, 60));
        }
        File file = new File(folder.getRoot(), "old.ppt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            show.write(out);
        }
        ViewOfficeActivity activity = open(file);
        assertTrue(activity.currentView instanceof Presentation);
        Presentation presentation = (Presentation) activity.currentView;
        assertEquals(2, presentation.getSlideCount());
        assertEquals("1/2", activity.pageNumberItem.getTitle().toString());
        // Slide 2 is passed to slideToImage as the number 2 and has a lower threshold than the
        // .pptx check.
        assertTrue("no text drawn on slide 2", darkPixels(presentation.slideToImage(2)) > 50);
    }

    @Test
    public void thumbnailsOpenFromThePagesSheet() throws Exception {
        ViewOfficeActivity activity = open(makePptx("thumbs.pptx"));
        activity.binding.bottomButtons.pagesButton.performClick();
        idle(300);
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("office_pages").requireView();
        // The thumbnails entry is found by a tag equal to the menu id, not by view id.
        sheet.findViewWithTag(net.telrario.officereader.R.id.menu_view_thumbnails).performClick();
        idle(500);
        OfficeThumbnailDialogFragment thumbnails = (OfficeThumbnailDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("office_thumbnail");
        // The "office_thumbnail" dialog lists one item per slide, and its text includes the slide
        // number 3.
        assertEquals(3, thumbnails.binding.recyclerview.getAdapter().getItemCount());
        assertTrue(texts(thumbnails.binding.getRoot()), texts(thumbnails.binding.getRoot()).contains("3"));
    }

    @Test
    public void speakerNoteShowsTheBodyOfTheNotes() throws Exception {
        ViewOfficeActivity activity = open(makePptx("notes.pptx"));
        // The deck opens on slide 1, the only slide with a note, so the note view is visible with
        // that text.
        assertEquals(View.VISIBLE, activity.binding.officeNote.getVisibility());
        assertEquals("Speaker note: greet the room", activity.binding.officeNote.getText().toString());
    }

    /** Volume paging (on unless turned off): down shows the next slide, up the previous, both kept at the ends; off, the keys are the system's. */
    @Test
    public void volumeKeysTurnSlidesOnlyWhenVolumePagingIsOn() throws Exception {
        ViewOfficeActivity activity = open(makePptx("keys.pptx"));
        Presentation presentation = (Presentation) activity.currentView;
        android.view.KeyEvent down = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_DOWN);
        android.view.KeyEvent up = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP);
        // Volume paging is stored per file path. Turned off, onKeyDown returns false and the key
        // is left to the system.
        activity.rememberService.setVolumeControlEnabled(activity.filePath, false);
        assertTrue(!activity.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_DOWN, down));
        activity.rememberService.setVolumeControlEnabled(activity.filePath, true);
        // On the first slide, volume up is still consumed (true) but the index stays 0.
        assertTrue(activity.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, up));
        idle(100);
        assertEquals(0, presentation.getCurrentIndex());
        // Three downs from index 0 reach 2 and stop there; the third press is held at the last
        // slide.
        for (int i = 0; i < 3; i++) {
            assertTrue(activity.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_DOWN, down));
            idle(100);
        }
        assertEquals(2, presentation.getCurrentIndex());
        assertEquals("3/3", activity.pageNumberItem.getTitle().toString());
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, up);
        idle(100);
        assertEquals(1, presentation.getCurrentIndex());
    }

    /** Reading > Slide notes hides the note under the slide and, tapped again, shows it; the choice is kept for the file. */
    @Test
    public void notesOptionHidesAndShowsTheSpeakerNote() throws Exception {
        ViewOfficeActivity activity = open(makePptx("toggle.pptx"));
        // The option is found by its label, and each call toggles it; after the first call the
        // stored show-note setting for this file is false.
        ViewerTestSupport.readingOption(activity, "Slide notes");
        assertEquals(View.GONE, activity.binding.officeNote.getVisibility());
        assertTrue(!activity.rememberService.isShowNote(activity.filePath));
        ViewerTestSupport.readingOption(activity, "Slide notes");
        assertEquals(View.VISIBLE, activity.binding.officeNote.getVisibility());
        assertEquals("Speaker note: greet the room", activity.binding.officeNote.getText().toString());
    }

    /** Reading > Scroll direction stacks the slides from side by side to one under another, and the file reopens that way. */
    @Test
    public void scrollDirectionOptionStacksTheSlidesAndIsKept() throws Exception {
        File file = makePptx("direction.pptx");
        ViewOfficeActivity activity = open(file);
        // The slide list starts side by side.
        net.telrario.office.system.beans.pagelist.APageListView slides = ((Presentation) activity.currentView).getListView();
        assertTrue(slides.isHorizontal());
        ViewerTestSupport.readingOption(activity, "Scroll direction");
        assertTrue(activity.verticalScrolling);
        assertTrue(!slides.isHorizontal());
        // Once stacked, slide 2 starts below slide 1 at the same left edge.
        assertTrue(slides.getPageTop(1) > slides.getPageTop(0));
        assertEquals(slides.getPageLeft(0), slides.getPageLeft(1));
        // A second open of the same file reads the stored direction, so its list is stacked from
        // the start.
        ViewOfficeActivity reopened = open(file);
        assertTrue(!((Presentation) reopened.currentView).getListView().isHorizontal());
    }

    /** In a slide show, back ends the show and stays on the slide; the next back closes the viewer. */
    @Test
    public void backEndsASlideShowBeforeClosing() throws Exception {
        ViewOfficeActivity activity = open(makePptx("show.pptx"));
        Presentation presentation = (Presentation) activity.currentView;
        // The slide chosen before the show is expected to stay current after back ends it.
        presentation.showSlide(1);
        activity.mainControl.actionEvent(net.telrario.office.pg.control.PGControl.BEGIN_SLIDESHOW, null);
        assertTrue(presentation.isSlideShow());
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(100);
        assertTrue(!presentation.isSlideShow());
        assertTrue(!activity.isFinishing());
        assertEquals(1, presentation.getCurrentIndex());
        // With the show already ended, the second back finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(100);
        assertTrue(activity.isFinishing());
    }

    /** More > Print: the slides go to the system's print service as one job, a page each. */
    @Test
    public void printHandsEverySlideToThePrintService() throws Exception {
        ViewOfficeActivity activity = open(makePptx("print.pptx"));
        // The print from the more sheet is written to printed.pdf. PDFBox reads it back and
        // expects one page per slide, three in all.
        File printed = ViewerTestSupport.printFromMoreSheet(activity, new File(folder.getRoot(), "printed.pdf"));
        try (org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.pdmodel.PDDocument.load(printed)) {
            assertEquals(3, pdf.getNumberOfPages());
        }
    }
}
