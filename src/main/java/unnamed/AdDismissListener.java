package unnamed;

import android.content.DialogInterface;

public final class AdDismissListener implements DialogInterface.OnDismissListener {

    public final byte kind;
    public final dramerex.DialogOwner adHolder;

    public AdDismissListener(dramerex.DialogOwner adHolder, byte kind) {
        this.kind = kind;
        this.adHolder = adHolder;
    }

    /**
     * Every kind does the same thing and sets k to false. The getClass() calls only fail fast on a
     * null holder, which case 0 also does when it reads k.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        byte kind = this.kind;
        dramerex.DialogOwner adHolder = this.adHolder;
        switch (kind) {
            case 0:
                adHolder.k.set(false);
                return;
            case 1:
                adHolder.getClass();
                adHolder.k.set(false);
                return;
            default:
                adHolder.getClass();
                adHolder.k.set(false);
                return;
        }
    }

}
