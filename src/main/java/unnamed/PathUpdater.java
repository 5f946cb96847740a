package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

// Shows the converted file's folder either in its short, storage-relative form or as the full path.
public final class PathUpdater implements Runnable {
    public final TextView pathText;
    public final boolean[] expanded;
    public final String fullPath;
    public final String shortPath;
    public final ImageView chevron;
    public final View toggle;

    public PathUpdater(TextView pathText, boolean[] expanded, String fullPath, String shortPath, ImageView chevron, View toggle) {
        this.pathText = pathText;
        this.expanded = expanded;
        this.fullPath = fullPath;
        this.shortPath = shortPath;
        this.chevron = chevron;
        this.toggle = toggle;
    }

    @Override
    public void run() {
        boolean open = expanded[0];
        pathText.setText(open ? fullPath : shortPath);
        // The full path can be selected and copied; the short label can't.
        pathText.setTextIsSelectable(open);
        chevron.setRotation(open ? 180f : 0f);
        toggle.setActivated(open);
    }
}
