/*
 * Toasts from a string or a string resource: show and both showMessage forms are short, while
 * showText and showErrorMessage are long. Resource ids are resolved with context.getString, which
 * throws for an unknown id.
 */
package com.ralderen.utils;

import android.content.Context;
import android.widget.Toast;

// Short and long toasts from a string or a string resource.
public class ToastUtil {

    public static void show(Context context, int resId) {
        showMessage(context, context.getString(resId));
    }

    public static void showMessage(Context context, int resId) {
        showMessage(context, context.getString(resId));
    }

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showText(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showErrorMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
