/*
 * Handles taps on the main screen, and the byte id given at construction picks the action. Id 0
 * passes the view to the activity's own click handler. Id 1 launches the system document picker,
 * limited to the MIME types of every supported file format. Any other id shows the create-file
 * dialog. The picker's result comes back through the activity's open-file launcher.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.HomeCreateFileDialog;
import net.telrario.officereader.ui.activities.MainActivity;

public final class MainClickListener implements View.OnClickListener {
   public final byte id;
   public final MainActivity activity;

   public MainClickListener(MainActivity activity, byte id) {
      this.id = id;
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      boolean binding = false;
      switch (this.id) {
         case 0:
            this.activity.onClickView(v);
            return;
         case 1:
            binding = MainActivity.shouldRecreate;
            // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE asks only for documents that can be
            // opened as streams, and only a single one can be chosen.
            Intent pickDoc = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pickDoc.addCategory(Intent.CATEGORY_OPENABLE);
            // The wildcard type is narrowed by EXTRA_MIME_TYPES below, which lists the types that
            // are accepted.
            pickDoc.setType("*/*");
            pickDoc.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            Set formats = FileExtensions.msWordFormats;
            // A set merges the extension groups, so an extension that appears in several groups is
            // looked up only once.
            Set bindingformats = new HashSet();
            bindingformats.addAll(FileExtensions.msWordFormats);
            bindingformats.addAll(FileExtensions.spreadsheetFormats);
            bindingformats.addAll(FileExtensions.presentationFormats);
            bindingformats.addAll(FileExtensions.pdfFormats);
            bindingformats.addAll(FileExtensions.textFormats);
            bindingformats.addAll(FileExtensions.delimitedFormats);
            bindingformats.addAll(FileExtensions.codeFormats);
            bindingformats.addAll(FileExtensions.markdownFormats);
            bindingformats.addAll(FileExtensions.rtfFormats);
            bindingformats.addAll(FileExtensions.mathmlFormats);
            bindingformats.addAll(FileExtensions.epubFormats);
            bindingformats.addAll(FileExtensions.ebookFormats);
            bindingformats.addAll(FileExtensions.djvuFormats);
            bindingformats.addAll(FileExtensions.xdwFormats);
            bindingformats.addAll(FileExtensions.udfFormats);
            bindingformats.addAll(FileExtensions.jtdFormats);
            bindingformats.addAll(FileExtensions.fb2Formats);
            bindingformats.addAll(FileExtensions.htmlFormats);
            bindingformats.addAll(FileExtensions.htmxFormats);
            bindingformats.addAll(FileExtensions.mhtFormats);
            bindingformats.addAll(FileExtensions.emailFormats);
            bindingformats.addAll(FileExtensions.outlookFormats);
            bindingformats.addAll(FileExtensions.comicFormats);
            // A set is used again because several extensions can map to the same MIME type.
            Set mimeTypes = new HashSet();
            Iterator extIterator = bindingformats.iterator();

            // The body ends in a return, so this loop runs exactly once.
            while(true) {
               String mime;
               // Map every known extension to its MIME type, skipping unknown ones.
               while(extIterator.hasNext()) {
                  String ext = (String)extIterator.next();
                  mime = MimeTypeHelper.fromExtension(ext);
                  if (!StringUtils2.isEmpty(mime)) {
                     mimeTypes.add(mime);
                  }
               }

               // These three types are added whatever the extension mapping yields.
               mimeTypes.add("application/vnd.fujifilm.fb.docuworks");
               mimeTypes.add("application/vnd.fujixerox.docuworks.binder");
               mimeTypes.add("application/x-udf");
               String[] mimeArray = (String[])mimeTypes.toArray(new String[0]);
               // The extra is set only when at least one type is known; otherwise the picker keeps
               // the wildcard type.
               if (mimeArray.length > 0) {
                  pickDoc.putExtra(Intent.EXTRA_MIME_TYPES, mimeArray);
               }

               // The returned URI can be read and kept.
               pickDoc.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
               pickDoc.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

               // If no app can handle the picker intent, the error is logged and a toast tells the
               // user, and the app does not crash.
               try {
                  this.activity.openFileLauncher.launch(pickDoc, null);
               } catch (Exception e) {
                  ErrorLogger.log(e);
                  ToastHelper.show(this.activity, R.string.err_no_app_find_doc);
               }

               return;
            }
         default:
            binding = MainActivity.shouldRecreate;
            HomeCreateFileDialog.show(this.activity);
      }

   }
}
