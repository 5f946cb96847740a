/*
 * Declares what a host screen supplies to the engine: its activity, callbacks for opening, paging,
 * layout, zoom and errors, and the options the engine reads before it acts.
 */
package net.telrario.office.system;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.List;

import net.telrario.office.fc.doc.WordCount;

/** The host screen that the engine calls back for layout, paging, actions and viewer options. */
public interface IMainFrame {
    Activity getActivity();
    boolean doActionEvent(int actionID, Object obj);
    /**
     * MainControl calls this only after the document's control was built.
     */
    void openFileFinish();
    void updateViewImages(List<Integer> viewList);
    void changePage();
    void changePage(int currentPage, int pageCount);
    void completeLayout();
    void changeZoom();
    /**
     * Receives the errorCode of a DocumentFailure from ErrorUtil once a failure is handled,
     * whether or not a dialog was shown.
     */
    void error(int errorCode);
    void fullScreen(boolean fullscreen);
    void showProgressBar(boolean visible);
    void setFindBackForwardState(boolean state);
    void setWordCount(WordCount wordCount);
    boolean onEventMethod(View v, MotionEvent e1, MotionEvent e2, float xValue, float yValue, byte eventMethodType);
    String getLocalString(String resName);
    String getAppName();
    /**
     * MainControl.openFile passes this to the FileReaderThread it starts.
     */
    String getTXTDefaultEncode();
    File getTemporaryDirectory();
    Object getViewBackground();
    boolean isChangePage();
    boolean isDrawPageNumber();
    boolean isIgnoreOriginalSize();
    void setIgnoreOriginalSize(boolean ignoreOriginalSize);
    /**
     * When false, ErrorUtil skips the failure dialog but still calls error.
     */
    boolean isPopUpErrorDlg();
    boolean isShowFindDlg();
    boolean isShowPasswordDlg();
    boolean isShowProgressBar();
    boolean isShowTXTEncodeDlg();
    boolean isShowZoomingMsg();
    boolean isThumbnail();
    void setThumbnail(boolean thumbnail);
    boolean isTouchZoom();
    boolean isWriteLog();
    void setWriteLog(boolean writeLog);
    boolean isZoomAfterLayoutForWord();
    byte getPageListViewMovingPosition();
    byte getWordDefaultView();
    int getTopBarHeight();
    int getBottomBarHeight();
    void dispose();
}
