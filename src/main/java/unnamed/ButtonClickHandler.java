/*
 * Handles dialog button clicks for one owner and performs the action chosen by the kind byte given
 * at construction. Kind 0 and any unlisted kind both call set(false) on the owner's dialogShown field.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class ButtonClickHandler implements DialogInterface.OnClickListener {
    public final byte kind;
    public final dramerex.DialogOwner owner;

    public ButtonClickHandler(dramerex.DialogOwner dialogOwner, byte b) {
        this.kind = b;
        this.owner = dialogOwner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        byte b = this.kind;
        dramerex.DialogOwner owner = this.owner;
        switch (b) {
            case 0:
                owner.getClass();
                owner.dialogShown.set(false);
                return;
            case 1:
                dramerex.t41 launcher = owner.g;
                Uri uri = dramerex.DialogOwner.q;
                // Builds a VIEW intent for the owner's static uri, with a null Custom Tabs session
                // binder and the owner's p value as the browser application id, then passes the
                // intent to a on the owner's g field.
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                Bundle bundle = new Bundle();
                bundle.putBinder("android.support.customtabs.extra.SESSION", null);
                String str = owner.p;
                if (str != null) {
                    bundle.putString("com.android.browser.application_id", str);
                    intent.putExtras(bundle);
                    launcher.a(intent);
                    return;
                }
                // When p is null no intent is sent; Equality.throwUninitializedProperty is called
                // with "packageName" instead.
                Equality.throwUninitializedProperty("packageName");
                throw null;
            case 2:
                owner.getClass();
                dramerex.f34.a(owner.b, null, new dramerex.cm0(owner, null, (byte) 1), 3);
                return;
            default:
                owner.getClass();
                owner.dialogShown.set(false);
                return;
        }
    }
}
