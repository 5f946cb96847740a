// Java form of SwipeRefreshLayoutHelper.kt, which the Kotlin Maven plugin cannot compile here (see scripts/kotlin-out.txt).
package net.telrario.officereader.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.color.MaterialColors;

/**
 * Sets up the document lists' pull-to-refresh and shows or hides its spinner.
 */
public final class SwipeRefreshLayoutHelper {
    private SwipeRefreshLayoutHelper() {
    }

    public static void initView(SwipeRefreshLayout layout, SwipeRefreshLayout.OnRefreshListener listener) {
        if (layout == null) {
            return;
        }
        layout.setColorSchemeColors(MaterialColors.getColor(layout, androidx.appcompat.R.attr.colorPrimary));
        layout.setOnRefreshListener(listener);
    }

    public static void refresh(SwipeRefreshLayout layout, boolean refreshing) {
        if (layout != null && layout.isRefreshing() != refreshing) {
            layout.setRefreshing(refreshing);
        }
    }
}
