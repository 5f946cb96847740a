/*
 * Receives the string result of a WebView script and acts on the ViewOdfActivity according to the
 * action code. Every action except 3 first checks that the page index and path still name the
 * current load and that reading options are pending, so late results from an older load are
 * dropped.
 */
package unnamed;

import android.webkit.ValueCallback;

import net.telrario.officereader.ui.activities.ViewOdfActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class OdfValueCallback implements ValueCallback {
  public final byte action;

  public final ViewOdfActivity activity;

  public final int pageIndex;

  public final String path;

  public OdfValueCallback(ViewOdfActivity activity, int pageIndex, String path, byte action) {
    this.action = action;
    this.activity = activity;
    this.pageIndex = pageIndex;
    this.path = path;
  }

  @Override
  public final void onReceiveValue(Object obj) {
    byte action = this.action;
    String path = this.path;
    int pageIndex = this.pageIndex;
    ViewOdfActivity activity = this.activity;
    String str = (String) obj;
    switch (action) {
      case 0:
        // Defers step 1 of the load until the visual state is reached.
        if (activity.isCurrentLoad(pageIndex, path) && activity.readingOptionsPending) {
          activity.runAfterVisualState(pageIndex, path, new OdfLoadStep(activity, pageIndex, path, (byte) 1));
        }
        return;
      case 1:
        if (activity.isCurrentLoad(pageIndex, path) && activity.readingOptionsPending) {
          activity.slidesHorizontalStart = false;
          SlidePosition fromJson = SlidePosition.fromJson(str);
          // A parsable slide position means horizontal presentation; otherwise the activity is
          // asked to mark the view ready.
          activity.presentationHorizontal = fromJson != null;
          if (fromJson == null) {
            activity.requestVisualReady();
          } else {
            activity.restoreSlideAnchor(pageIndex, path, fromJson);
          }
        }
        return;
      case 2:
        if (activity.isCurrentLoad(pageIndex, path) && activity.readingOptionsPending) {
          JSONObject jSONObject = null;
          if (str != null) {
            // Results over 96 characters and unparsable JSON are ignored, which leaves the page
            // numbers as they were.
            if (str.length() <= 96) {
              try {
                jSONObject = new JSONObject(str);
              } catch (JSONException unused) {
              }
            }
          }
          if (jSONObject != null) {
            double optDouble = jSONObject.optDouble("current");
            double optDouble2 = jSONObject.optDouble("total");
            // Both numbers are truncated to int only after the range check accepts them.
            if (ViewOdfActivity.isValidPageRange(optDouble, optDouble2)) {
              activity.currentPageNumber = (int) optDouble;
              activity.pageCount = (int) optDouble2;
            }
          }
          // Runs whether or not page numbers were read, so the view is still shown.
          activity.onReadyToShow();
        }
        return;
      case 3:
        // Records a slide anchor only when none is pending, and without the current-load check;
        // fromJson2 may be null.
        SlidePosition fromJson2 = SlidePosition.fromJson(str);
        if (activity.pendingSlideAnchor == null) {
          activity.recordSlideAnchor(pageIndex, path, fromJson2);
        }
        return;
      default:
        if (activity.isCurrentLoad(pageIndex, path) && activity.readingOptionsPending) {
          activity.runAfterVisualState(pageIndex, path, new OdfLoadStep(activity, pageIndex, path, (byte) 2));
        }
        return;
    }
  }
}
