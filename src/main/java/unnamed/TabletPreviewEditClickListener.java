/*
 * Handles a click on the tablet document preview in one of two modes fixed at construction. Mode 0
 * reopens the selected file in full screen through a new OpenFileExecutor. Any other mode picks an
 * editor activity for the selected file and hands its intent to the controller's launchEditor,
 * together with a load-error message resource. All state read or written here, including the
 * selected path and source, the open executor, the import task and the refresh source, lives on
 * the shared controller.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.executors.OpenFileExecutor;
import net.telrario.officereader.ui.activities.edit.EditCodeActivity;
import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;
import net.telrario.officereader.ui.activities.edit.EditHwpActivity;
import net.telrario.officereader.ui.activities.edit.EditIpynbActivity;
import net.telrario.officereader.ui.activities.edit.EditMdActivity;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;
import net.telrario.officereader.ui.activities.edit.EditRtfActivity;
import net.telrario.officereader.ui.activities.edit.EditXsvActivity;
import net.telrario.officereader.ui.tablet.TabletDocumentPreviewController;
import net.telrario.officereader.ui.tablet.TabletPreviewEditAvailability;

public final class TabletPreviewEditClickListener implements View.OnClickListener {

    /**
     * A value of 0 selects the full-screen open action; every other value selects the edit action.
     */
    public final byte mode;
    public final TabletDocumentPreviewController controller;

    public TabletPreviewEditClickListener(TabletDocumentPreviewController controller, byte mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // With no selected path the click does nothing.
                if (controller.getSelectedPath() != null) {
                    OpenFileExecutor executor = controller.openExecutor;
                    if (executor != null) {
                        // Any running open is cancelled before a new executor replaces it in
                        // controller.openExecutor, so the controller only keeps a reference to the
                        // newest open.
                        executor.cancel();
                    }
                    (controller.openExecutor = OpenFileExecutor.newInstance(controller.activity,
                            controller.selectedPath, controller.selectedSource).inFullScreen()).execute();
                }
                break;
            default:
                Context context = controller.activity;
                // Editing needs a selected path, no import task in progress, and a file that is
                // Markdown, HWP, or mapped by formatFor to anything but NONE; otherwise the click
                // is ignored.
                if (controller.getSelectedPath() != null && controller.importTask == null
                        && (controller.isMarkdownFile() || controller.isHwpFile()
                        || TabletPreviewEditAvailability.formatFor(controller.selectedPath)
                        != TabletPreviewEditAvailability.Format.NONE)) {
                    // While a refresh source is set, the click goes to importContentUri instead of
                    // launching an editor from the path.
                    if (controller.refreshSource != null) {
                        controller.importContentUri();
                    } else {
                        String path = controller.selectedPath;
                        // HWP and Markdown are tested before formatFor, so they get their own
                        // editors and load-error strings whatever formatFor returns for them.
                        if (controller.isHwpFile()) {
                            Intent intent = EditHwpActivity.newIntent(context, path);
                            controller.launchEditor(R.string.hwp_edit_load_error, intent, path);
                        } else if (controller.isMarkdownFile()) {
                            Intent intent = EditMdActivity.newIntent(context, path);
                            controller.launchEditor(R.string.md_edit_load_error, intent, path);
                        } else {
                            TabletPreviewEditAvailability.Format format = TabletPreviewEditAvailability.formatFor(
                                    controller.selectedPath);
                            // Stays null for any format not listed below, in which case no editor
                            // is launched.
                            Intent intent = null;
                            switch (format) {
                                case OFFICE:
                                    intent = EditOfficeActivity.newIntent(context, path);
                                    break;
                                case PDF: {
                                    Intent pdfIntent = EditPdfActivity.newIntent(context, path);
                                    // With an empty or null source, the PDF editor gets only the
                                    // path.
                                    if (!TextUtils.isEmpty(controller.selectedSource)) {
                                        Uri sourceUri;
                                        try {
                                            sourceUri = Uri.parse(controller.selectedSource);
                                        } catch (RuntimeException ignored) {
                                            // This break leaves the format switch with intent
                                            // still null, so a source that fails to parse means no
                                            // editor is started.
                                            break;
                                        }
                                        if ("content".equalsIgnoreCase(sourceUri.getScheme())
                                                && !TextUtils.isEmpty(sourceUri.getAuthority())) {
                                            pdfIntent.putExtra("pdf.editor.sourceUri", sourceUri.toString());
                                            // Pass on the URI permissions this app holds to the editor.
                                            int grantMode = 0;
                                            // Each permission is checked for this process on its
                                            // own, and grantMode collects the ones held; holding
                                            // read but not write gives just
                                            // FLAG_GRANT_READ_URI_PERMISSION.
                                            if (context.checkUriPermission(sourceUri, android.os.Process.myPid(),
                                                    android.os.Process.myUid(), Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                    == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                                                grantMode |= Intent.FLAG_GRANT_READ_URI_PERMISSION;
                                            }
                                            if (context.checkUriPermission(sourceUri, android.os.Process.myPid(),
                                                    android.os.Process.myUid(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                                    == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                                                grantMode |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                                            }
                                            // Flags are added only when at least one permission is
                                            // held; the URI goes into ClipData so the grant flags
                                            // cover it even though it is not the intent's data.
                                            if (grantMode != 0) {
                                                pdfIntent.setClipData(ClipData.newRawUri("", sourceUri));
                                                pdfIntent.addFlags(grantMode);
                                            }
                                        }
                                    }
                                    intent = pdfIntent;
                                    break;
                                }
                                case HTML:
                                    intent = EditHtmlActivity.newIntent(context, path);
                                    break;
                                case TEXT:
                                    intent = EditCodeActivity.newTextIntent(context, path);
                                    break;
                                case CODE:
                                    intent = EditCodeActivity.newIntent(context, path);
                                    break;
                                case RTF:
                                    intent = EditRtfActivity.newIntent(context, path);
                                    break;
                                case XSV:
                                    intent = EditXsvActivity.newIntent(context, path);
                                    break;
                                case IPYNB:
                                    intent = EditIpynbActivity.newIntent(context, path);
                                    break;
                                default:
                                    break;
                            }
                            if (intent != null) {
                                // The error message resource is looked up per format from the
                                // UNREADABLE status.
                                controller.launchEditor(
                                        TabletPreviewEditAvailability.Status.UNREADABLE.messageResource(format),
                                        intent, path);
                            }
                        }
                    }
                }
                break;
        }
    }
}
