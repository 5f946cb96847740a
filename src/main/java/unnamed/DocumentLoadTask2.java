/*
 * Runnable that hands a finished document load to an editor view model: kind 0 fills an
 * HtmlEditorViewModel and any other value a MarkdownEditorViewModel, each with the file, loaded
 * document, its byte count, both source texts and the draft flags. Nothing changes if the view
 * model's cleared flag is set; otherwise it is marked ready and publishState is called last.
 */
package unnamed;

import java.io.File;

import net.telrario.officereader.services.HtmlEditorDocumentStore;
import net.telrario.officereader.services.MarkdownEditorDocumentStore;
import net.telrario.officereader.viewmodels.HtmlEditorViewModel;
import net.telrario.officereader.viewmodels.MarkdownEditorViewModel;

public final class DocumentLoadTask2 implements Runnable {
  public final File backupFile;

  public final boolean copyOnly;

  public final Object document;

  public final File file;

  public final byte kind;

  public final boolean isModified;

  public final boolean isRecovered;

  public final EditorArgs viewModel;

  /**
   * editorArgs and obj must match the kind, or run fails with a ClassCastException; str becomes
   * the view model's originalSource and str2 its source.
   */
  public DocumentLoadTask2(EditorArgs editorArgs, File file, Object obj, String str, String str2, boolean z, File file2, boolean z2, boolean z3, byte b) {
    this.kind = b;
    this.viewModel = editorArgs;
    this.file = file;
    this.document = obj;
    this.title = str;
    this.label = str2;
    this.isModified = z;
    this.backupFile = file2;
    this.isRecovered = z2;
    this.copyOnly = z3;
  }

  public final String label;

  public final String title;

  @Override
  public final void run() {
    byte kind = this.kind;
    String str = this.label;
    String str2 = this.title;
    boolean z = this.isModified;
    File file = this.backupFile;
    boolean z2 = this.isRecovered;
    boolean z3 = this.copyOnly;
    EditorArgs editorArgs = this.viewModel;
    File file2 = this.file;
    switch (kind) {
      case 0:
        HtmlEditorViewModel htmlEditorViewModel = (HtmlEditorViewModel) editorArgs;
        HtmlEditorDocumentStore.LoadedDocument loadedDocument = (HtmlEditorDocumentStore.LoadedDocument) this.document;
        // A cleared view model is left untouched, so a load that finishes after clearing publishes
        // nothing.
        if (!htmlEditorViewModel.cleared) {
          htmlEditorViewModel.file = file2;
          htmlEditorViewModel.loadedDocument = loadedDocument;
          // The byte count is read once here and kept alongside the document.
          htmlEditorViewModel.byteLength = loadedDocument.getByteCount();
          htmlEditorViewModel.originalSource = str2;
          htmlEditorViewModel.source = str;
          htmlEditorViewModel.modified = z;
          htmlEditorViewModel.draftFile = file;
          htmlEditorViewModel.recovered = z2;
          htmlEditorViewModel.copyOnly = z3;
          // ready is set before publishState so that the published state already includes every
          // field above.
          htmlEditorViewModel.ready = true;
          htmlEditorViewModel.publishState();
          return;
        }
        return;
      // Every kind other than 0 lands here, so the Markdown path is also the fallback.
      default:
        MarkdownEditorViewModel markdownEditorViewModel = (MarkdownEditorViewModel) editorArgs;
        MarkdownEditorDocumentStore.LoadedDocument loadedDocument2 = (MarkdownEditorDocumentStore.LoadedDocument) this.document;
        if (!markdownEditorViewModel.cleared) {
          markdownEditorViewModel.file = file2;
          markdownEditorViewModel.loadedDocument = loadedDocument2;
          markdownEditorViewModel.byteLength = loadedDocument2.getByteCount();
          markdownEditorViewModel.originalSource = str2;
          markdownEditorViewModel.source = str;
          markdownEditorViewModel.modified = z;
          markdownEditorViewModel.draftFile = file;
          markdownEditorViewModel.recovered = z2;
          markdownEditorViewModel.copyOnly = z3;
          markdownEditorViewModel.ready = true;
          markdownEditorViewModel.publishState();
          return;
        }
        return;
    }
  }
}
