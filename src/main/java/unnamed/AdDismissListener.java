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
     * Every kind does the same thing and sets dialogShown to false. The getClass() calls only fail
     * fast on a null holder, which case 0 also does when it reads dialogShown.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        dramerex.DialogOwner adHolder = this.adHolder;
        switch (kind) {
            case 0:
                adHolder.dialogShown.set(false);
                return;
            case 1:
                adHolder.getClass();
                adHolder.dialogShown.set(false);
                return;
            default:
                adHolder.getClass();
                adHolder.dialogShown.set(false);
                return;
        }
    }

}
