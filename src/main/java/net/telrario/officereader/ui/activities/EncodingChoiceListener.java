/*
 * Handles a click in a viewer dialog, chosen by kind: 0 relaunches the PDF viewer on the Uri held
 * in payload, and any other kind reads payload as the code page names listed in the text viewer's
 * encoding dialog and reloads the text with the chosen one. Each branch first returns when its
 * activity is no longer usable.
 */
package net.telrario.officereader.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.Objects;

import net.telrario.officereader.R;
import net.telrario.officereader.services.TextEncodingPreferences;

import unnamed.ToastUtils;

/** Shared {@code DialogInterface.OnClickListener} for dialogs of the PDF and
 *  text viewers. Holds a back-reference to the owning activity plus an opaque
 *  payload, dispatching by {@code kind}. */
public final class EncodingChoiceListener implements DialogInterface.OnClickListener {
    public final byte kind;
    public final BaseViewerActivity activity;
    public final Object payload;

    public EncodingChoiceListener(BaseViewerActivity activity, Object payload, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (kind) {
            case 0 -> {
                // Open the PDF with an ACTION_VIEW intent.
                final ViewPdfActivity owner = (ViewPdfActivity) activity;
                final Uri fileUri = (Uri) payload;
                if (owner.isFinishing() || owner.isDestroyed()) break;
                final Intent intent = ViewPdfActivity.newIntent(owner)
                        .setAction(Intent.ACTION_VIEW)
                        .setDataAndType(fileUri, "application/pdf");
                // A SecurityException on the Uri, or no activity able to take the intent, ends in
                // an error toast instead of a crash.
                try {
                    owner.startActivity(intent);
                } catch (SecurityException | ActivityNotFoundException ex) {
                    ToastUtils.showError(owner.mContext, R.string.err_msg_load_file);
                }
            }
            default -> {
                final ViewTextActivity owner = (ViewTextActivity) activity;
                final String[] codePages = (String[]) payload;
                if (!owner.isViewAlive()) break;
                // The first entry stands for the default encoding.
                String selected = which == 0 ? null
                        : codePages[which - 1];

                dialog.dismiss();

                // Reloads when the choice differs from the current encoding, or when reading
                // options are not yet ready even if it matches. With codePages {"UTF-8", "Big5"},
                // which 2 gives "Big5" and which 0 gives null.
                if (!Objects.equals(selected, owner.textEncoding) || !owner.readingOptionsReady) {
                    owner.textEncoding = selected;
                    TextEncodingPreferences encodingService = new TextEncodingPreferences(owner);
                    // The choice is stored under this file's path.
                    encodingService.set(owner.filePath, owner.textEncoding);

                    //Restore screen position
                    if (owner.textReader != null) owner.savedCharOffset = owner.textReader.position();

                    // Runs only after textEncoding and savedCharOffset have both been set.
                    owner.loadFile();
                }
            }
        }
    }
}
