/*
 * bindIcon stores the icon, its two colours and the selectable flag, then draws at once; after
 * that each setSelected call redraws through refresh. setEnabled only changes the view's alpha and
 * leaves the icon tint and background alone.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

// One item of the tablet navigation rail: its icon takes the selected colour and a soft pill
// highlight while the item is selected; disabled items are dimmed.
public final class NavItemView extends LinearLayout {
    /**
     * Null until bindIcon runs; refresh returns early while it is null, so a selection change made
     * before binding shows only once bindIcon calls refresh.
     */
    public ImageView icon;
    public int selectedColor;
    public int normalColor;
    /**
     * When false, refresh treats the item as unselected whatever isSelected says, so it never gets
     * the pill or the selected tint.
     */
    public boolean selectable;

    public NavItemView(Context context) {
        super(context);
    }

    public void bindIcon(ImageView icon, int selectedColor, int normalColor, boolean selectable) {
        this.icon = icon;
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        this.selectable = selectable;
        refresh();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refresh();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.55f);
    }

    public final void refresh() {
        if (icon == null) {
            return;
        }
        boolean on = selectable && isSelected();
        icon.setImageTintList(ColorStateList.valueOf(on ? selectedColor : normalColor));
        if (on) {
            GradientDrawable pill = new GradientDrawable();
            // The 16dp radius in pixels: on a screen of density 2.0 the corners are 32px.
            pill.setCornerRadius(16f * getResources().getDisplayMetrics().density);
            // Keeps the selected colour's RGB and sets its alpha to 0x1F (31 of 255, about 12%):
            // 0xFF1A73E8 becomes 0x1F1A73E8.
            pill.setColor((selectedColor & 0x00FFFFFF) | 0x1F000000);
            setBackground(pill);
        } else {
            setBackground(null);
        }
    }
}
