/*
 * Drives PowerPoint editing end to end under Robolectric, with no real WebView: a three-slide deck
 * written with POI is opened in the viewer and moved to its second slide. The edit menu then
 * starts the editor, and the page's messages are posted by hand through ShadowWebMessages. The
 * save is checked twice: in the file read back with POI, and in the viewer recreated from the
 * editor's result. A second test writes a deck without slides and drives the editor's first-slide
 * path. Each wait is a loop of at most 1500 idle(20) calls, so a condition that never comes true
 * falls through to the checks below instead of hanging.
 */
package net.telrario.officereader.ui.activities.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.idle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import net.telrario.office.pg.control.Presentation;
import net.telrario.office.pg.model.PGSlide;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;

import org.apache.poi.xslf.usermodel.SlideLayout;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Both shadows are needed: the feature shadow reports web message listeners as supported, and
 * ShadowWebMessages records the listener the editor registers for its WebView; without that record
 * post() would find no listener for the view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWebMessages.class, ShadowWebMessages.Feature.class})
public class EditPowerPointActivityTest {
    // Each test gets its own directory, which JUnit deletes when the test ends.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Posts a message as the page at the editor's origin does. */
    private static void post(EditOfficeActivity editor, Object message) {
        // The shadow calls the listener registered for this WebView with the first origin it was
        // registered with; a JSONObject message is sent as its toString text.
        ShadowWebMessages.post(editor.binding.codeEditorWeb, message.toString());
    }

    /** Viewer on slide 2 -> Edit: the editor starts there, the page changes slide 2's title, Save; the viewer reopens on slide 2 with it. */
    @Test
    public void editedSlideTitleIsSavedAndReopenedOnItsSlide() throws Exception {
        // Each slide uses the first master's title-and-content layout, so placeholder 0 takes the
        // title and placeholder 1 the body, e.g. slide 2 gets "Slide title 2" and "Body 2".
        XMLSlideShow show = new XMLSlideShow();
        for (int i = 1; i <= 3; i++) {
            XSLFSlide slide = show.createSlide(show.getSlideMasters().get(0).getLayout(SlideLayout.TITLE_AND_CONTENT));
            slide.getPlaceholder(0).setText("Slide title " + i);
            slide.getPlaceholder(1).setText("Body " + i);
        }
        File file = new File(folder.newFolder("docs"), "deck.pptx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            show.write(out);
        }
        // Registers "sdcard" as an external storage directory before either activity starts.
        ShadowEnvironment.addExternalDir("sdcard");
        // A null type and an explicit class name send the intent straight to ViewOfficeActivity,
        // whatever the file's MIME type.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), null)
                .setClassName(RuntimeEnvironment.getApplication(), ViewOfficeActivity.class.getName());
        ActivityController<ViewOfficeActivity> viewerController = Robolectric.buildActivity(ViewOfficeActivity.class, view).setup();
        ViewOfficeActivity viewer = viewerController.get();
        // The deck loads in the background; documentLoaded turns true when the viewer can show it.
        for (int i = 0; i < 1500 && !viewer.documentLoaded; i++) idle(20);
        ((Presentation) viewer.currentView).showSlide(1);
        idle(100);

        shadowOf(viewer).clickMenuItem(R.id.menu_office_edit);
        // The edit item starts the editor for a result, which the viewer receives at the end of
        // the test.
        ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(EditPowerPointActivity.class.getName(), started.intent.getComponent().getClassName());
        // Built from the viewer's own intent, so the editor gets everything the viewer put there,
        // including the slide it was on.
        EditOfficeActivity editor = Robolectric.buildActivity(EditPowerPointActivity.class, started.intent).setup().get();
        for (int i = 0; i < 1500 && !editor.viewModel.isReady(); i++) idle(20);
        // Posted in the page's startup order: ready, then chrome-ready, then loaded.
        post(editor, "{\"version\":1,\"type\":\"ready\"}");
        post(editor, "{\"version\":1,\"type\":\"chrome-ready\"}");
        post(editor, "{\"version\":1,\"type\":\"loaded\"}");
        // The Save click sets pendingSnapshotId, and the snapshot below echoes it as flushId so
        // the editor takes it as the reply to that request; the edit id names the second slide's
        // title, as checked in the saved file.
        editor.binding.codeEditorSave.performClick();
        post(editor, new JSONObject().put("version", 1).put("type", "snapshot").put("flushId", editor.pendingSnapshotId)
                .put("edits", new JSONArray().put(new JSONObject().put("id", "slide:1:0").put("text", "Renamed title"))));
        // The save is done when the view model is neither saving nor dirty.
        for (int i = 0; i < 1500 && (editor.viewModel.isSaving() || editor.viewModel.isDirty()); i++) idle(20);
        try (XMLSlideShow saved = new XMLSlideShow(new FileInputStream(file))) {
            assertEquals("Renamed title", ((XSLFTextShape) saved.getSlides().get(1).getPlaceholder(0)).getText());
        }

        // The editor's result intent is handed back to the viewer with RESULT_OK, as Android does
        // when a started activity finishes.
        editor.finish();
        shadowOf(viewer).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle(200);
        ViewOfficeActivity reopened = viewerController.get();
        // Both conditions must hold: the reopened deck is loaded and its page item reads "2/3";
        // String.valueOf turns a title that is not set yet into "null" rather than throwing.
        for (int i = 0; i < 1500 && !(reopened.documentLoaded && "2/3".equals(String.valueOf(reopened.pageNumberItem.getTitle()))); i++) idle(20);
        // The controller now holds a new activity instance, so the viewer was recreated rather
        // than updated in place.
        assertTrue(reopened != viewer);
        assertEquals("2/3", reopened.pageNumberItem.getTitle().toString());
        assertEquals(1, ((Presentation) reopened.currentView).getCurrentIndex());
        // Joins the text of every paragraph of every shape on the second slide, one per line; the
        // joined text doubles as the failure message.
        StringBuilder shown = new StringBuilder();
        for (PGSlide.Shape shape : Presentation.slideAt((Presentation) reopened.currentView, 1).getShapes()) {
            for (PGSlide.Paragraph paragraph : shape.paragraphs) shown.append(paragraph.text).append('\n');
        }
        assertTrue(shown.toString(), shown.toString().contains("Renamed title"));
    }

    /** A deck without slides: the editor keeps it pending and adds the first slide on request. */
    @Test
    public void emptyDeckGetsItsFirstSlide() throws Exception {
        File file = new File(folder.newFolder("empty"), "empty.pptx");
        // POI writes a valid .pptx that holds no slides.
        try (XMLSlideShow show = new XMLSlideShow(); FileOutputStream out = new FileOutputStream(file)) {
            show.write(out);
        }
        ShadowEnvironment.addExternalDir("sdcard");
        // Opened directly through newIntent with the file's path, with no viewer in front of it.
        EditOfficeActivity activity = Robolectric.buildActivity(EditPowerPointActivity.class,
                EditOfficeActivity.newIntent(RuntimeEnvironment.getApplication(), file.getAbsolutePath())).setup().get();
        // An empty deck is not ready for editing; the view model only offers to create the first
        // slide.
        for (int i = 0; i < 1500 && !activity.viewModel.canCreateFirstSlide(); i++) idle(20);
        assertTrue(activity.viewModel.canCreateFirstSlide());
        assertTrue(!activity.viewModel.isReady());
        // createFirstSlide works in the background; the firstSlide flag turns true when it is
        // done, and the pending document then describes exactly one slide.
        activity.viewModel.createFirstSlide();
        for (int i = 0; i < 1500 && !activity.viewModel.firstSlide; i++) idle(20);
        assertTrue(activity.viewModel.firstSlide);
        assertEquals(1, activity.viewModel.pendingDocument.describeForEditorSheet(null).getJSONArray("slides").length());
    }
}
