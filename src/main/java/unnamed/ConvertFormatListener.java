/* Target details per convert offer of a viewer (kind 2: ODS, offer 0 exports only the current sheet as PDF). */
package unnamed;

import android.content.Context;

import java.util.function.IntFunction;

import net.telrario.officereader.R;
import net.telrario.officereader.ods.OdsDocument;
import net.telrario.officereader.ui.ConvertFormatDialog;

public final class ConvertFormatListener implements IntFunction<ConvertFormatDialog.TargetDetails> {
    public final Context context;
    public final Object payload;
    public final byte kind;

    public ConvertFormatListener(Context context, Object payload, byte kind) {
        this.context = context;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public ConvertFormatDialog.TargetDetails apply(int index) {
        String message = null;
        // Only offer index 0 with an OdsDocument.Sheet payload gets a message, which puts the
        // sheet's name into the string resource. Any other index or payload, null included, leaves
        // the message null.
        if (index == 0 && payload instanceof OdsDocument.Sheet) {
            message = context.getString(R.string.convert_ods_sheet_only, ((OdsDocument.Sheet) payload).name);
        }
        // The first two details are null in every case, so only the third argument changes.
        return new ConvertFormatDialog.TargetDetails(null, null, message);
    }
}
