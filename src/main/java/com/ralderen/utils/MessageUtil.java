/*
 * Builds a padded white-on-colour TextView and shows it as a short custom toast, lifted away from
 * the gravity edge.
 */
package com.ralderen.utils;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

// Shows a message as a toast on a coloured background at the given gravity.
public class MessageUtil {

    public static void show(Context context, String msg, int gravity, int backgroundColor) {
        // Padding is 12 dp in pixels; with density 2.0 pad is 24, giving 48px side padding, 24px
        // top and bottom, and a 96px offset.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView view = new TextView(context);
        view.setText(msg);
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(backgroundColor);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, pad * 4);
        toast.show();
    }
}
