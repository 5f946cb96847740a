/*
 * Ties one presentation model to a Presentation view, which is made in the constructor, and a
 * PGFind. Slide display, images, thumbnails and slide-show actions are passed on to the view, and
 * notes come from the model. dispose releases the find and the model, then clears every field,
 * after which the getters return null or 0 and the actions do nothing.
 */
package net.telrario.office.pg.control;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import net.telrario.office.pg.model.PGModel;
import net.telrario.office.pg.model.PGSlide;
import net.telrario.office.system.IControl;
import net.telrario.office.system.IFind;
import net.telrario.office.system.IMainFrame;
import net.telrario.office.system.MainControl;
import net.telrario.office.system.SysKit;

/** The control of an open presentation: its view, slides, search, notes and the slide show. */
public class PGControl implements IControl {
    /** Value: whether a slide show runs. */
    public static final int IS_SLIDESHOW = 0x51000000;
    /**
     * Action codes taken by actionEvent.
     */
    public static final int BEGIN_SLIDESHOW = 0x51000001;
    public static final int END_SLIDESHOW = 0x51000002;

    private MainControl main;
    private PGModel model;
    private Presentation presentation;
    private PGFind find;

    public PGControl(MainControl main, PGModel model) {
        this.main = main;
        this.model = model;
        presentation = new Presentation(main.getActivity(), model, this);
        find = new PGFind(this);
        // Layout is posted to the view and runs after construction has finished.
        presentation.post(() -> Presentation.onLayoutPosted(presentation));
    }

    /** Shows the slide whose zero-based index the payload holds. */
    public static void dispatchPostedAction(PGControl control, Object payload) {
        // Payloads that are not Integers are ignored.
        if (payload instanceof Integer) control.showSlidePage((Integer) payload);
    }

    PGModel getModel() {
        return model;
    }

    public Presentation getPresentation() {
        return presentation;
    }

    public int getPageCount() {
        // 0 once disposed.
        return model == null ? 0 : model.getSlideCount();
    }

    /** Shows a slide, zero-based. */
    public void showSlidePage(int index) {
        if (presentation != null) presentation.showSlide(index);
    }

    /** A slide, 1-based, at its size. */
    public Bitmap slideToImage(int slideNumber) {
        return presentation == null ? null : presentation.slideToImage(slideNumber);
    }

    /** A slide, 1-based, scaled to fit a square of the given size. */
    public Bitmap getThumbnail(int slideNumber, int size) {
        // Returns null once disposed or when there are no slides.
        if (presentation == null || model.getSlideCount() == 0) return null;
        // The scale comes from the first slide's larger side. A 960×540 slide with size 200 gives
        // 200/960, about 0.21, for any requested slide.
        float scale = size / (float) Math.max(presentation.getPageWidth(0), presentation.getPageHeight(0));
        return presentation.slideToImage(slideNumber, scale);
    }

    /** The notes of a slide, zero-based; null when it has none. */
    public String getSlideNote(int index) {
        PGSlide slide = model == null ? null : model.getSlide(index);
        return slide == null ? null : slide.getNotes();
    }

    public IMainFrame getMainFrame() {
        return main == null ? null : main.getMainFrame();
    }

    public SysKit getSysKit() {
        return main == null ? null : main.getSysKit();
    }

    public Activity getActivity() {
        return main == null ? null : main.getActivity();
    }

    public View getView() {
        return presentation;
    }

    public IFind getFind() {
        return find;
    }

    /**
     * Does nothing once disposed; any other action ID is ignored.
     */
    public void actionEvent(int actionID, Object obj) {
        if (presentation == null) return;
        if (actionID == BEGIN_SLIDESHOW) presentation.setSlideShow(true);
        else if (actionID == END_SLIDESHOW) presentation.setSlideShow(false);
    }

    public Object getActionValue(int actionID, Object obj) {
        // Reports false once disposed.
        if (actionID == IS_SLIDESHOW) return presentation != null && presentation.isSlideShow();
        return null;
    }

    /**
     * The find and the model are disposed before their references are dropped.
     */
    public void dispose() {
        if (find != null) find.dispose();
        if (model != null) model.dispose();
        find = null;
        presentation = null;
        model = null;
        main = null;
    }
}
