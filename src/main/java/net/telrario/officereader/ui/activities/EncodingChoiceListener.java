package net.telrario.officereader.ui.activities;

import android.content.DialogInterface;

import net.telrario.officereader.services.TextEncodingPreferences;

/**
 * The text viewer's encoding list: row 0 is automatic detection, row n the encoding values[n - 1].
 * A new choice is stored for the file and the file is read again with it.
 */
public final class EncodingChoiceListener implements DialogInterface.OnClickListener {
    public final ViewTextActivity activity;
    public final String[] values;
    public final byte kind;

    public EncodingChoiceListener(ViewTextActivity activity, String[] values, byte kind) {
        this.activity = activity;
        this.values = values;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String chosen = which <= 0 || which > values.length ? null : values[which - 1];
        boolean same = chosen == null ? activity.textEncoding == null : chosen.equals(activity.textEncoding);
        if (same || !activity.isViewAlive()) return;
        new TextEncodingPreferences(activity).set(activity.filePath, chosen);
        activity.loadFile();
    }
}
