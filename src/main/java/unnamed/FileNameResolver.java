/* Opens a newly created file in the editor that its extension belongs to. */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.Locale;

import net.telrario.officereader.services.HomeCreateFormats;
import net.telrario.officereader.ui.activities.edit.EditCodeActivity;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.activities.edit.EditHwpActivity;
import net.telrario.officereader.ui.activities.edit.EditIpynbActivity;
import net.telrario.officereader.ui.activities.edit.EditLargeTextActivity;
import net.telrario.officereader.ui.activities.edit.EditMdActivity;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;
import net.telrario.officereader.ui.activities.edit.EditRtfActivity;
import net.telrario.officereader.ui.activities.edit.EditXsvActivity;

public final class FileNameResolver {
    /** Throws ActivityNotFoundException when no editor takes the extension. */
    public static void open(Activity activity, String path) {
        int dot = path.lastIndexOf('.');
        String suffix = dot < 0 ? null : path.substring(dot + 1).toLowerCase(Locale.ROOT);
        HomeCreateFormats.Editor editor = HomeCreateFormats.editor(suffix);
        if (editor == null) throw new android.content.ActivityNotFoundException(path);
        Intent intent;
        switch (editor) {
            case OFFICE: intent = EditOfficeActivity.newIntent(activity, path); break;
            case TEXT: intent = EditLargeTextActivity.newIntent(activity, path, "UTF-8", 0L); break;
            case PDF: intent = EditPdfActivity.newIntent(activity, path); break;
            case HWP: intent = EditHwpActivity.newIntent(activity, path); break;
            case MARKDOWN: intent = EditMdActivity.newIntent(activity, path); break;
            case TABLE: intent = EditXsvActivity.newIntent(activity, path); break;
            case RTF: intent = EditRtfActivity.newIntent(activity, path); break;
            case HTML: intent = EditHtmlActivity.newIntent(activity, path); break;
            case NOTEBOOK: intent = EditIpynbActivity.newIntent(activity, path); break;
            default: intent = EditCodeActivity.newIntent(activity, path); break;
        }
        activity.startActivity(intent);
    }
}
