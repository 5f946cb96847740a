package net.telrario.office.wp.control;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import net.telrario.office.system.IControl;
import net.telrario.office.system.IFind;
import net.telrario.office.system.IMainFrame;
import net.telrario.office.system.MainControl;
import net.telrario.office.system.SysKit;
import net.telrario.office.wp.model.WPDocument;

/** The control of an open Word document: its view, search, pages and action events. */
public class WPControl implements IControl {
    /** Switches the page arrangement: 0 one under the other, 2 side by side. */
    public static final int SWITCH_VIEW = 0x30000001;
    /** Switches to the print view: whole pages, one after another sideways. */
    public static final int PRINT_VIEW = 0x30000007;

    private MainControl main;
    private WPDocument document;
    private Word word;
    private WPFind find;

    public WPControl(MainControl main, WPDocument document) {
        this.main = main;
        this.document = document;
        word = new Word(main.getActivity(), document, this);
        find = new WPFind(this);
        IMainFrame frame = main.getMainFrame();
        if (frame != null && frame.getWordDefaultView() == 2) word.switchView(2);
        word.post(() -> onPostedTask(this));
    }

    /** Runs once the view is attached: fits the zoom and reports the page shown. */
    public static void onPostedTask(WPControl control) {
        if (control.word == null) return;
        updateLayout(control);
        IMainFrame frame = control.getMainFrame();
        if (frame != null) frame.changePage();
    }

    /** Fits the pages to the width again, unless the user zoomed. */
    public static void updateLayout(WPControl control) {
        if (control.word != null) control.word.getListView().fitIfNotZoomed();
    }

    /** Shows the page whose zero-based index the payload holds. */
    public static void dispatchPostedAction(WPControl control, Object payload) {
        if (payload instanceof Integer) control.showPageView((Integer) payload);
    }

    public WPDocument getDocument() {
        return document;
    }

    public Word getWord() {
        return word;
    }

    public Word getPrintWord() {
        return word;
    }

    public int getPageCount() {
        return word == null ? 0 : word.getPageCount();
    }

    /** Scrolls to a page, zero-based. */
    public void showPageView(int index) {
        if (word != null) word.getListView().showPDFPageForIndex(index);
    }

    /** A page, 1-based, drawn at zoom 1; null when it does not exist. */
    public Bitmap getPageImage(int pageNumber) {
        return word == null ? null : word.pageToImage(pageNumber);
    }

    /** A page, 1-based, drawn at a third of its size. */
    public Bitmap getThumbnail(int pageNumber) {
        return word == null ? null : word.pageToImage(pageNumber, 1f / 3f);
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
        return word;
    }

    public IFind getFind() {
        return find;
    }

    public void actionEvent(int actionID, Object obj) {
        if (word == null) return;
        if (actionID == SWITCH_VIEW && obj instanceof Integer) {
            int page = word.getListView().getCurrentPageIndex();
            word.switchView((Integer) obj);
            word.post(() -> showPageView(page));
        } else if (actionID == PRINT_VIEW && !word.getListView().isHorizontal()) {
            actionEvent(SWITCH_VIEW, 2);
        }
    }

    public Object getActionValue(int actionID, Object obj) {
        if (actionID == SWITCH_VIEW) return word == null ? 0 : word.getListView().isHorizontal() ? 2 : 0;
        return null;
    }

    public void dispose() {
        if (find != null) find.dispose();
        if (word != null) word.dispose();
        if (document != null) document.dispose();
        find = null;
        word = null;
        document = null;
        main = null;
    }
}
