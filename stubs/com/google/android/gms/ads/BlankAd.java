// Stand-in for the ads SDKs (not served): the plain blank ad that every stand-in ad shows, a white full-screen page
// with a Close button. It reports when it is on screen and when it is closed (Close or Back).
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

public final class BlankAd {
    private BlankAd() {
    }

    public static void show(Activity activity, Runnable onShown, Runnable onClosed) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout page = new FrameLayout(activity);
        page.setBackgroundColor(Color.WHITE);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        page.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(page);
        dialog.setOnShowListener(d -> onShown.run());
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
    }
}
