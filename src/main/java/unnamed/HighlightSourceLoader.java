/*
 * Downloads the text at a URL in the background and, once done, hands it to a highlight.js view as
 * its source. Any failure while connecting or reading produces null, which leaves the view
 * unchanged; cancellation does nothing.
 */
package unnamed;

import com.talmelia.highlightjs.HighlightJsView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public final class HighlightSourceLoader extends CancellableTask {
   public final HighlightJsView view;
   public final URL url;

   public HighlightSourceLoader(HighlightJsView view, URL url) {
      this.view = view;
      this.url = url;
   }

   @Override
   public final void onPostExecute(Object result) {
      String source = (String) result;
      if (source != null) {
         this.view.setSource(source);
      }

   }

   @Override
   public final void onCancelled() {
   }

   @Override
   public final Object doInBackground(Object[] params) {
      Void[] voids = (Void[])params;
      StringBuilder builder = new StringBuilder(16384);

      try {
         URLConnection connection = this.url.openConnection();
         // Allows 20 seconds to connect and 5 minutes for reading.
         connection.setConnectTimeout(20000);
         connection.setReadTimeout(300000);
         try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            while(true) {
               String line = reader.readLine();
               if (line == null) {
                  return builder.toString();
               }

               // Lines are rejoined with '\n' whatever terminator the server used, so non-empty
               // text always ends with a newline. Example: "a\r\nb" becomes "a\nb\n".
               builder.append(line);
               builder.append('\n');
            }
         }
      } catch (Exception e) {
         return null;
      }
   }
}
