/*
 * Runs one of two steps on an EditIpynbActivity and shares state with it through the fields
 * editorScript, assetBaseUrl, closing and shellLoaded. If reading the script throws IOException,
 * an EditIpynbActionRunnable is posted to the main handler in place of the next step. Every
 * follow-up runnable goes through mainHandler, so the page-building step runs on that handler's
 * thread, whatever thread ran the first step.
 */
package unnamed;

import android.webkit.WebView;

import java.io.IOException;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditIpynbActivity;
import net.telrario.officereader.ui.edit.IpynbEditorShell;

public final class IpynbEditorRunnable implements Runnable {
   /**
    * Zero selects the script-reading step; any other value runs the page-building step.
    */
   public final byte action;
   public final EditIpynbActivity activity;
   public final WebView webView;

   public IpynbEditorRunnable(EditIpynbActivity activity, WebView webView, byte action) {
      this.action = action;
      this.activity = activity;
      this.webView = webView;
   }

   // Action 0 loads the editor script and schedules action 1, which builds and loads the page.
   @Override
   public final void run() {
      byte action = this.action;
      EditIpynbActivity activity = this.activity;
      WebView webView = this.webView;
      switch(action) {
      case 0: {
         try {
            activity.editorScript = IpynbEditorShell.script(activity);
            // Posting, rather than calling directly, puts the WebView work on the handler's thread
            // and not the thread running this step.
            activity.mainHandler.post(new IpynbEditorRunnable(activity, webView, (byte) 1));
         } catch (IOException e) {
            activity.mainHandler.post(new EditIpynbActionRunnable(activity, (byte) 5));
         }
         return;
      }
      default: {
         String baseUrl = activity.assetBaseUrl;
         // Skips loading into a closing activity and avoids reloading an already loaded shell;
         // shellLoaded is not set here.
         if (!activity.closing && !activity.shellLoaded) {
            // Night mode is active when the night bits of uiMode are "yes".
            boolean darkMode = (activity.getResources().getConfiguration().uiMode & 0x30) == 32;
            String html = IpynbEditorShell.create(ReflectionUtil.join(baseUrl, "/index.html"), darkMode,
                    activity.getString(R.string.ipynb_edit_title), activity.resolveColor(R.color.colorBackground),
                    activity.resolveColor(R.color.textColorPrimary),
                    activity.resolveColor(R.color.sort_option_selected_foreground));
            // The joined index.html URL is passed as the base, so relative references in the
            // generated HTML resolve against it; null is passed as the history URL.
            webView.loadDataWithBaseURL(ReflectionUtil.join(baseUrl, "/index.html"), html, "text/html", "UTF-8", null);
         }
         return;
      }
      }
   }
}
