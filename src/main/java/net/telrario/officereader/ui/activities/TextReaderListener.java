/*
 * Receives the callbacks for one LargeTextReader load in the text viewer. Every callback first
 * checks isCurrent, so events from a superseded load or a torn-down view do nothing. Readiness
 * runs any pending search, builds the thumbnail helper and records the recent item. Failure either
 * reopens the encoding choice or closes the viewer, and search callbacks update the match counter.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.AddRecentItemExecutor;
import net.telrario.officereader.ui.text.LargeTextReader;
import net.telrario.officereader.ui.text.TextReaderThumbnail;

import unnamed.ToastUtils;
import unnamed.EncodingException;

public final class TextReaderListener implements LargeTextReader.Listener {

    public final ViewTextActivity activity;
    public final long loadId;

    public TextReaderListener(ViewTextActivity activity, long loadId) {
        this.activity = activity;
        this.loadId = loadId;
    }

    public final boolean isCurrent() {
        // Current only while this load id matches the activity's generation, a reader still exists
        // and the view is alive.
        return loadId == activity.loadGeneration && activity.textReader != null && activity.isViewAlive();
    }

    @Override
    public final void onReady() {
        if (!isCurrent()) return;
        activity.setReadingReady(true);
        activity.showLoadingView(false);
        // The search runs after ready is set, so a query typed during loading is applied to the
        // finished text.
        activity.performSearch();
        activity.thumbnail = new TextReaderThumbnail(activity.binding.largeTextList, activity.filePath);
        new AddRecentItemExecutor(activity, activity.filePath).execute();
    }

    @Override
    public final void onFailure(Exception e) {
        if (!isCurrent()) return;
        activity.setReadingReady(false);
        activity.showLoadingView(false, false);
        // An encoding mismatch with an encoding already chosen keeps the activity open and asks
        // again. Any other failure, including a mismatch with no encoding set, closes it.
        if (activity.textEncoding != null && e instanceof EncodingException) {
            ToastUtils.showWarning(activity, R.string.text_encoding_conflict);
            activity.showEncodingDialog();
        } else {
            ToastUtils.showError(activity, R.string.err_msg_load_file);
            activity.finish();
        }
    }

    @Override
    public final void onSearch(long offset, long matchCount, boolean clipped) {
        if (!isCurrent()) return;
        // Updates the counter only when the search view's searchShown flag is set and the query is not
        // empty.
        if (!activity.binding.appbar.searchview.searchShown || activity.binding.appbar.searchview.getSearchEditText().length() == 0) return;
        // Clipped shows "offset / count". Otherwise a positive count gets a trailing plus, so
        // offset 3 and count 40 give "3 / 40+", and zero matches show an ellipsis.
        if (clipped) {
            activity.binding.appbar.searchview.setSearchCount(offset + " / " + matchCount);
        } else {
            activity.binding.appbar.searchview.setSearchCount(matchCount > 0 ? (offset + " / " + matchCount + "+") : "…");
        }
    }

    @Override
    public final void onSearchFailure() {
        if (!isCurrent()) return;
        activity.binding.appbar.searchview.clearResultCount();
        ToastUtils.showWarning(activity, R.string.text_search_incomplete);
    }

}
