package net.telrario.officereader.ui.activities.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import org.apache.poi.xslf.usermodel.SlideLayout;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditPowerPointActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }

    /** Opens a deck in the editor as the viewer does, edits slide 2's title as the page would report it, saves, rereads. */
    @Test
    public void editedSlideTitleIsSavedIntoTheFile() throws Exception {
        XMLSlideShow show = new XMLSlideShow();
        for (int i = 1; i <= 2; i++) {
            XSLFSlide slide = show.createSlide(show.getSlideMasters().get(0).getLayout(SlideLayout.TITLE_AND_CONTENT));
            slide.getPlaceholder(0).setText("Slide title " + i);
            slide.getPlaceholder(1).setText("Body " + i);
        }
        File file = new File(folder.newFolder("docs"), "deck.pptx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            show.write(out);
        }
        ShadowEnvironment.addExternalDir("sdcard");
        EditOfficeActivity activity = Robolectric.buildActivity(EditPowerPointActivity.class,
                EditOfficeActivity.newIntent(RuntimeEnvironment.getApplication(), file.getAbsolutePath())).setup().get();
        for (int i = 0; i < 300 && !activity.viewModel.isReady(); i++) idle(20);
        assertTrue(activity.viewModel.isReady());
        activity.onWebMessage(new JSONObject("{\"version\":1,\"type\":\"loaded\"}"));
        activity.onWebMessage(new JSONObject("{\"version\":1,\"type\":\"change\",\"edits\":[{\"id\":\"slide:1:0\",\"text\":\"Renamed title\"}]}"));
        assertTrue(activity.viewModel.isDirty());
        activity.viewModel.saveOriginal();
        for (int i = 0; i < 300 && (activity.viewModel.isSaving() || activity.viewModel.isDirty()); i++) idle(20);
        try (XMLSlideShow saved = new XMLSlideShow(new FileInputStream(file))) {
            assertEquals(2, saved.getSlides().size());
            assertEquals("Slide title 1", ((XSLFTextShape) saved.getSlides().get(0).getPlaceholder(0)).getText());
            assertEquals("Renamed title", ((XSLFTextShape) saved.getSlides().get(1).getPlaceholder(0)).getText());
        }
    }

    /** A deck without slides: the editor keeps it pending and adds the first slide on request. */
    @Test
    public void emptyDeckGetsItsFirstSlide() throws Exception {
        File file = new File(folder.newFolder("empty"), "empty.pptx");
        try (XMLSlideShow show = new XMLSlideShow(); FileOutputStream out = new FileOutputStream(file)) {
            show.write(out);
        }
        ShadowEnvironment.addExternalDir("sdcard");
        EditOfficeActivity activity = Robolectric.buildActivity(EditPowerPointActivity.class,
                EditOfficeActivity.newIntent(RuntimeEnvironment.getApplication(), file.getAbsolutePath())).setup().get();
        for (int i = 0; i < 300 && !activity.viewModel.canCreateFirstSlide(); i++) idle(20);
        assertTrue(activity.viewModel.canCreateFirstSlide());
        assertTrue(!activity.viewModel.isReady());
        activity.viewModel.createFirstSlide();
        for (int i = 0; i < 300 && !activity.viewModel.firstSlide; i++) idle(20);
        assertTrue(activity.viewModel.firstSlide);
        assertEquals(1, activity.viewModel.pendingDocument.describeForEditorSheet(null).getJSONArray("slides").length());
    }
}
