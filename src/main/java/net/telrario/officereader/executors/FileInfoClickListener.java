/*
 * Handles a click in the sheet that ShowFileInfoExecutor shows by closing that sheet and starting
 * a rename of the file it describes. The path comes from the executor's filePath. The DocItem for
 * RenameItemExecutor is built from the file's current name, modification time and length, and the
 * executor's updateCallback is passed on so the rename can be reported back.
 */
package net.telrario.officereader.executors;

import android.content.Context;
import android.view.View;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.model.DocItem;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class FileInfoClickListener implements View.OnClickListener {
    /**
     * Selects a branch in onClick, but every value, whether 0, 1 or another, runs the same
     * dismiss-and-rename steps.
     */
    public final byte type;
    public final ShowFileInfoExecutor executor;
    /**
     * May be null, in which case onClick skips the dismiss and only starts the rename.
     */
    public final BottomSheetDialog dialog;
    public final Context context;


    public FileInfoClickListener(ShowFileInfoExecutor executor, BottomSheetDialog dialog, Context context, byte type) {
        this.type = type;
        this.executor = executor;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        switch (this.type) {
            case 0:
                AtomicBoolean guard = ShowFileInfoExecutor.executionGuard;
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }

                // The DocItem gets id 0, the file name for both name arguments, an empty fifth
                // argument, and the timestamp and size read at click time. File.lastModified and
                // File.length both return 0 when the file does not exist.
                File itemData = new File(this.executor.filePath);
                (RenameItemExecutor.newInstance(this.context, DocItem.newInstance(0L, itemData.getName(), itemData.getName(), this.executor.filePath, "", itemData.lastModified(), itemData.length()), this.executor.updateCallback)).execute();
                break;

            case 1:
                guard = ShowFileInfoExecutor.executionGuard;
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }

                itemData = new File(this.executor.filePath);
                (RenameItemExecutor.newInstance(this.context, DocItem.newInstance(0L, itemData.getName(), itemData.getName(), this.executor.filePath, "", itemData.lastModified(), itemData.length()), this.executor.updateCallback)).execute();
                break;

            default:
                guard = ShowFileInfoExecutor.executionGuard;
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }

                itemData = new File(this.executor.filePath);
                (RenameItemExecutor.newInstance(this.context, DocItem.newInstance(0L, itemData.getName(), itemData.getName(), this.executor.filePath, "", itemData.lastModified(), itemData.length()), this.executor.updateCallback)).execute();
        }

    }

}
