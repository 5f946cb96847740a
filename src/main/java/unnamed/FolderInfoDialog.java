/* Dialog with a folder's properties; its size line is filled in once the folder has been measured. */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

public class FolderInfoDialog extends AppCompatDialog {
    public FolderInfoDialog(Context context) {
        super(context);
    }
}
