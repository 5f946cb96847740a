package unnamed;

import android.graphics.Paint;
import android.view.View;

// Colours the scroll handle's grip lines for the day or night reading theme.
public final class NightModeDelegate {
    public static final int DAY_COLOR = 0xFF5F6368;
    public static final int NIGHT_COLOR = 0xFFE8EAED;

    public final View view;
    public final Paint paint;
    public boolean nightMode;

    public NightModeDelegate(View view, Paint paint) {
        this.view = view;
        this.paint = paint;
        paint.setColor(DAY_COLOR);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        paint.setColor(nightMode ? NIGHT_COLOR : DAY_COLOR);
        view.invalidate();
    }
}
