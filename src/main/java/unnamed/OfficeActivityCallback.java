// The office viewer's answer to a file that a job wrote for it. Kind 2: the spreadsheet's PDF (convert to PDF on
// the device) is offered to open in the PDF viewer.
package unnamed;

import android.content.Intent;

import java.io.File;
import java.util.function.Consumer;

import net.telrario.officereader.R;
import net.telrario.officereader.converters.OpenConvertedDocDialog;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.utils.DrawableUtils;

public final class OfficeActivityCallback implements Consumer<File> {
    public final ViewOfficeActivity activity;
    public final byte kind;

    public OfficeActivityCallback(ViewOfficeActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(File output) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        ContentUriGrant.grantAccessPath(activity, output.getPath());
        String srcName = new File(activity.getFilePath()).getName();
        String destName = output.getName();
        String message = AppUtils.joinWithSpace(activity.getString(R.string.msg_convert_file_success, srcName, destName), " ",
                activity.getString(R.string.msg_convert_file_open));
        Intent intent = ViewPdfActivity.newIntent(activity);
        intent.putExtra("filePath", output.getPath());
        intent.putExtra("dbFilePath", output.getPath());
        new OpenConvertedDocDialog.OpenConvertedDocDialogBuilder(activity, intent,
                StyledTextFactory.build(message, srcName, destName), DrawableUtils.getColorResId(output.getPath())).build().show();
    }
}
