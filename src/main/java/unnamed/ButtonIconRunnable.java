/*
 * Runnable that sets a stored Drawable as a MaterialButton's icon when run. Both kind values lead
 * to the same setIcon call with the same button and drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.google.android.material.button.MaterialButton;

public final class ButtonIconRunnable implements Runnable {
    public final byte kind;
    public final MaterialButton button;
    public final Drawable icon;

    public ButtonIconRunnable(MaterialButton materialButton, Drawable drawable, byte kind) {
        this.kind = kind;
        this.button = materialButton;
        this.icon = drawable;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case (byte) 0:
                this.button.setIcon(this.icon);
                return;
            default:
                this.button.setIcon(this.icon);
                return;
        }
    }
}
