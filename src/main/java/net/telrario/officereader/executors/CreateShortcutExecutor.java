/*
 * Asks the launcher to pin a shortcut that opens the file with an ACTION_VIEW intent carrying a
 * file URI and the MIME type looked up from the name's extension. The icon comes from
 * ShortcutService for the file name, and a folder icon replaces it for directories. A null
 * context, an empty path or a missing file does nothing. When pinning is unsupported, a toast says
 * so.
 */
package net.telrario.officereader.executors;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.services.ShortcutService;

import unnamed.FileExtensions2;
import com.ralderen.utils.MimeTypeUtil;
import unnamed.ToastHelper;

public final class CreateShortcutExecutor extends AbsExecutor {

    public CreateShortcutExecutor(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    public void execute() {
        if (this.context != null && this.filePath != null && this.filePath.length() != 0) {
            // The null check is repeated here, but the outer test already guarantees a non-empty
            // path.
            File file = this.filePath != null ? new File(this.filePath) : null;
            if (file != null && file.exists()) {
                String shortcutLabel = file.getName();
                // The MIME type is looked up from the extension of the file name rather than from
                // the file's content.
                String mimeType = MimeTypeUtil.getMimeType(FileExtensions2.extensionOf(shortcutLabel, false));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (context != null) {
                    intent.setDataAndType(Uri.fromFile(file), mimeType);
                    ShortcutService shortcutAdapter = new ShortcutService(this.context);
                    Icon icon = shortcutAdapter.getIcon(shortcutLabel);
                    // The icon from ShortcutService is still fetched first and is then overridden
                    // for folders.
                    if (file.isDirectory()) {
                        icon = Icon.createWithResource(this.context, R.drawable.ic_folder_24dp);
                    }

                    // The file path serves as the shortcut id and the file name as both labels.
                    ShortcutInfo shortcut = (new ShortcutInfo.Builder(context, file.getAbsolutePath()))
                            .setShortLabel(shortcutLabel)
                            .setLongLabel(shortcutLabel)
                            .setIcon(icon)
                            .setIntent(intent)
                            .build();
                    // getSystemService can return null, and that case takes the same toast branch
                    // as a launcher without pin support.
                    ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                    if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                        // The null callback means no result is delivered once the user confirms or
                        // declines the pin.
                        shortcutManager.requestPinShortcut(shortcut, null);
                    } else {
                        ToastHelper.showResId(this.context, R.string.msg_not_support_shortcut);
                    }
                }
            }
        }
    }
}
