package net.telrario.officereader.ui.tablet;

import android.view.View;
import android.view.ViewGroup;

import net.telrario.officereader.R;

/**
 * Marks, on the tablet layout, the list rows of the file shown in the preview pane: each row is
 * tagged with its file's path, and the row whose path is the previewed one is activated.
 */
public final class TabletPreviewSelection {
    // The path in the preview pane; rows bound later pick it up.
    static String selectedPath;

    private TabletPreviewSelection() {
    }

    public static void bind(View row, String path) {
        row.setTag(R.id.tablet_preview_path, path);
        row.setActivated(path != null && path.equals(selectedPath));
    }

    // Records the previewed path (null: none) and updates every tagged row under root.
    public static void refresh(View root, String path) {
        selectedPath = path;
        if (root != null) {
            update(root);
        }
    }

    static void update(View view) {
        // Rows bound without a path (folders) are never activated, so only path tags matter.
        Object tag = view.getTag(R.id.tablet_preview_path);
        if (tag instanceof String) {
            view.setActivated(tag.equals(selectedPath));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                update(group.getChildAt(i));
            }
        }
    }
}
