/* A short message shown as a styled toast (coloured rounded box), such as "press back again to close". */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The caller sets the fields before show. customStyle chooses between a built TextView and the
 * platform's plain text toast.
 */
public final class BannerHolder {
    public final Context context;
    public String text;
    public int textColor;
    public int gravity;
    public boolean customStyle;
    public float textSize;
    public int backgroundColor;
    public int cornerRadius;
    public ToastHandle toastHandle;

    public BannerHolder(Context context) {
        this.context = context;
    }

    public final void show() {
        Toast toast;
        if (customStyle) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(textColor);
            // The text size is in sp, so it follows the user's font scale.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            view.setGravity(gravity);
            // 16 dp and 10 dp are converted to pixels by display density and truncated by the
            // cast, e.g. 40 and 25 px at density 2.5.
            int padH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.getResources().getDisplayMetrics());
            int padV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.getResources().getDisplayMetrics());
            view.setPadding(padH, padV, padH, padV);
            GradientDrawable background = new GradientDrawable();
            background.setColor(backgroundColor);
            // cornerRadius is applied directly as pixels, with no dp conversion.
            background.setCornerRadius(cornerRadius);
            view.setBackground(background);
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
        } else {
            // This path ignores textColor, gravity, textSize, backgroundColor and cornerRadius.
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }
        // Keeps only the latest toast; each show replaces the previous handle.
        toastHandle = new ToastHandle(toast);
        toast.show();
    }
}
