// Receives the PDF an XDW conversion wrote and offers to open it in the PDF viewer.
package net.telrario.officereader.ui.activities;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.util.function.Consumer;

import net.telrario.officereader.R;
import unnamed.AppUtils;
import unnamed.ContentUriGrant;
import unnamed.StyledTextFactory;
import unnamed.ToastHelper;
import net.telrario.officereader.utils.DrawableUtils;

/**
 * accept ignores a result that arrives while the activity is finishing or destroyed. Otherwise it
 * reports a failed conversion or passes the activity's own file to offerToOpen as both source path
 * and colour path.
 */
public final class XdwConversionCallback implements Consumer<File> {
    private final ViewXdwActivity activity;
    private final byte kind;

    public XdwConversionCallback(ViewXdwActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(File output) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // A null result, a missing path and a directory all count as a failed conversion.
        if (output == null || !output.isFile()) {
            ToastHelper.showToast(activity, R.string.msg_convert_file_err);
            return;
        }
        offerToOpen(activity, activity.filePath, output, activity.filePath);
    }

    /** Offers the PDF that a conversion of srcPath wrote to open in the PDF viewer; the dialog takes colourPath's colour. */
    public static void offerToOpen(Activity activity, String srcPath, File output, String colourPath) {
        // Access to the output path is granted before the intent that names it is built.
        ContentUriGrant.grantAccessPath(activity, output.getPath());
        String srcName = new File(srcPath).getName();
        String destName = output.getName();
        // With source a.xdw and output a.pdf, the success text is filled with those two names, and
        // the "open" prompt follows after a space. The same two names go to StyledTextFactory
        // together with that text.
        String message = AppUtils.joinWithSpace(activity.getString(R.string.msg_convert_file_success, srcName, destName), " ",
                activity.getString(R.string.msg_convert_file_open));
        Intent intent = ViewPdfActivity.newIntent(activity);
        // filePath and dbFilePath both name the converted PDF, so the PDF viewer opens the output
        // file, not the XDW source.
        intent.putExtra("filePath", output.getPath());
        intent.putExtra("dbFilePath", output.getPath());
        new net.telrario.officereader.converters.OpenConvertedDocDialog.OpenConvertedDocDialogBuilder(activity, intent,
                StyledTextFactory.build(message, srcName, destName), DrawableUtils.getColorResId(colourPath)).build().show();
    }
}
