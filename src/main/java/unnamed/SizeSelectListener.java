package unnamed;

import android.content.DialogInterface;

/** A row tapped in the PDF editor's size picker: hands its size on and closes the picker. */
public final class SizeSelectListener implements DialogInterface.OnClickListener {
    public final PickerCallback callback;
    public final float[] values;
    public final byte kind;

    public SizeSelectListener(PickerCallback callback, float[] values, byte kind) {
        this.callback = callback;
        this.values = values;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which >= 0 && which < values.length) callback.onSizePicked(values[which]);
        dialog.dismiss();
    }
}
