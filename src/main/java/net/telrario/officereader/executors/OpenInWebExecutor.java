/*
 * Opens a URL in a Custom Tab with the app's primary color as an opaque toolbar color, a visible
 * title and a back-arrow close icon. The icon comes from drawableToBitmap, which rasterizes vector
 * drawables, returns the bitmap of bitmap drawables and yields null for any other type. Any
 * exception while building or launching the tab is logged and swallowed.
 */
package net.telrario.officereader.executors;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Bundle;

import net.telrario.officereader.R;

import unnamed.CustomTabsIntentBuilder;
import unnamed.CustomTabsLaunchData;
import unnamed.ErrorLogger;
import unnamed.Logger2;

public final class OpenInWebExecutor extends AbsExecutor {

    public final String url;

    public OpenInWebExecutor(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Vector drawables are drawn onto a new ARGB_8888 bitmap at their intrinsic pixel size, so a
     * 24dp icon on a density-3 screen becomes 72x72 pixels.
     */
    public static Bitmap drawableToBitmap(Context context, int drawableId) {
        Drawable drawable = context.getDrawable(drawableId);

        if (drawable instanceof VectorDrawable) {
            VectorDrawable vd = (VectorDrawable) drawable;

            Bitmap bitmap = Bitmap.createBitmap(
                vd.getIntrinsicWidth(),
                vd.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
            );
            bitmap.getClass();

            Canvas canvas = new Canvas(bitmap);
            vd.setBounds(
                0,
                0,
                canvas.getWidth(),
                canvas.getHeight()
            );
            vd.draw(canvas);

            return bitmap;
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            Bitmap bitmap = bd.getBitmap();
            bitmap.getClass();
            return bitmap;
        } else {
            Logger2.log(
                drawable,
                "Unsupported drawable type: "
            );
            return null;
        }
    }

    @Override
    public void execute() {
        // A null or empty URL makes the call a no-op.
        if (context == null || url == null || url.length() == 0) return;

        try {
            Bitmap backIcon = drawableToBitmap(
                context,
                R.drawable.ic_back_arrow_24dp
            );
            // ORing in 0xff000000 forces full alpha: a primary color of 0x003F51B5 becomes
            // 0xFF3F51B5, and an already opaque color stays the same.
            int color = 0xff000000;
            int colorPrimary = context.getColor(R.color.colorPrimary);
            color |= colorPrimary;

            CustomTabsIntentBuilder builder = new CustomTabsIntentBuilder();
            Intent intent = (Intent) builder.intent;

            Bundle options = new Bundle();
            options.putInt(
                "android.support.customtabs.extra.TOOLBAR_COLOR",
                color
            );
            builder.extras = options;

            // A title visibility of 1 asks the Custom Tab to show the page title in its toolbar.
            intent.putExtra(
                "android.support.customtabs.extra.TITLE_VISIBILITY",
                1
            );
            // When the drawable type was unsupported, this extra carries null.
            intent.putExtra(
                "android.support.customtabs.extra.CLOSE_BUTTON_ICON",
                backIcon
            );

            CustomTabsLaunchData data = builder.build();
            String urlString = url;
            Uri uri = Uri.parse(urlString);
            uri.getClass();
            Intent launchIntent = data.intent;
            launchIntent.setData(uri);
            android.content.Context ctx = context;
            Bundle launchOptions = data.options;
            // The options bundle from build() is passed together with the intent, so any launch
            // options it holds apply to this start.
            ctx.startActivity(
                launchIntent,
                launchOptions
            );
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
