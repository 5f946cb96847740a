/*
 * A lifecycle observer that, when its owner is destroyed, unregisters itself and then releases
 * target according to kind. The type of target is taken from kind by casting, so kind and target
 * must match or the cast throws ClassCastException.
 */
package unnamed;

import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import net.telrario.officereader.converters.UdfConversionController;

/**
 * Closes what a screen left open when the screen is destroyed: a dialog (kinds 0, 2, 4, 5), the
 * remove-favorite sheet (3) or a running UDF conversion (6).
 */
public final class DialogDismissObserver implements DefaultLifecycleObserver {
    public final byte kind;
    public final Object target;

    public DialogDismissObserver(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Unregistering first means the observer handles onDestroy at most once per registration.
        owner.getLifecycle().removeObserver(this);
        switch (kind) {
            case 3: {
                FavoriteRemoveDialog sheet = (FavoriteRemoveDialog) target;
                Object dialog = sheet.dialog;
                // The sheet's dialog may be unset or not a Dialog; in that case only release runs.
                if (dialog instanceof Dialog) {
                    net.telrario.officereader.utils.DialogUtils.dismiss((Dialog) dialog);
                }
                sheet.release();
                break;
            }
            case 6:
                ((UdfConversionController) target).close();
                break;
            // Every kind other than 3 and 6 lands here, so for those kinds target must be a
            // Dialog.
            default:
                net.telrario.officereader.utils.DialogUtils.dismiss((Dialog) target);
                break;
        }
    }
}
