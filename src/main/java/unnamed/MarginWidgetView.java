/*
 * View that keeps its own widget type while margin and gone-widget settings are read and written
 * through a MarginWidget object, which must be assigned to params before any of those accessors is
 * called.
 */
package unnamed;

import android.content.Context;

public final class MarginWidgetView extends LayoutHelperView {
    public MarginWidget params;
    public int widgetType;

    public MarginWidgetView(Context context) {
        super(context);
    }

    public boolean getAllowsGoneWidget() {
        return this.params.allowsGoneWidget;
    }

    public int getMargin() {
        return this.params.margin;
    }

    public int getType() {
        return this.widgetType;
    }

    public void setAllowsGoneWidget(boolean allowsGoneWidget) {
        this.params.allowsGoneWidget = allowsGoneWidget;
    }

    public void setDpMargin(int dpMargin) {
        float density = this.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding half up for non-negative values: 3 dp at density 2.75 is
        // 8.25, plus 0.5 gives 8.75, cast to 8.
        this.params.margin = (int)((float)dpMargin * density + 0.5F);
    }

    public void setMargin(int margin) {
        this.params.margin = margin;
    }

    public void setType(int type) {
        this.widgetType = type;
    }
}
