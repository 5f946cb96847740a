// DispatchRunnable3 kind 16 (closes a HighlightJsView's loaded source document); no constructor reaches it, kept out of the build.
package unnamed;

import com.talmelia.highlightjs.HighlightJsView;

public final class HighlightJsDocumentRelease {
  static void kind16(Object target) throws java.io.IOException {
        HighlightJsView owner = (HighlightJsView) target;
        // Closes owner.document and sets it to null, so a repeated run does nothing.
        if (owner.document != null) {
          owner.document.close();
          owner.document = null;
        }
  }
}
