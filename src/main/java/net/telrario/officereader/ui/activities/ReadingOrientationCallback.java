/*
 * Applies an orientation check's result to the reading view, ignoring results that arrive after
 * closing or after a newer request changed directionToken.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.ValueCallback;

import net.telrario.officereader.ui.views.ReadingScrollHandle;

public final class ReadingOrientationCallback implements ValueCallback<String> {
    public final ViewXdwActivity activity;
    public final int expectedId;
    public final boolean vertical;

    public ReadingOrientationCallback(ViewXdwActivity host, final int id, final boolean scrollVertical) {
        activity = host;
        expectedId = id;
        vertical = scrollVertical;
    }

    @Override
    public void onReceiveValue(String result) {
        ViewXdwActivity xdw = activity;
        if (!xdw.isWebViewReady() || xdw.closed || !xdw.documentReady
                || expectedId != xdw.directionToken)
            return;
        xdw.fixedPageHorizontal = null;
        // Only "true" changes anything: with vertical true, the handle turns horizontal and that
        // choice is saved for the file; other results just refresh the display options.
        if ("true".equals(result)) {
            xdw.horizontalFixedDefault = vertical;
            ReadingScrollHandle handle = xdw.readingScrollHandle;
            handle.setVertical(!vertical);
            xdw.rememberService.setVerticalOrientation(xdw.filePath, !vertical);
        }
        xdw.refreshReadingDisplayOptions();
    }

}
