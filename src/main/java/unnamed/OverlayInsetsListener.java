package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import net.telrario.officereader.ui.SelectionOverlayLayout;

// New window insets (0 on the selection toolbar, 1 on the read-aloud status) re-place the overlay.
public final class OverlayInsetsListener implements OnApplyWindowInsetsListener {
    public final SelectionOverlayLayout layout;
    public final byte kind;

    public OverlayInsetsListener(SelectionOverlayLayout layout, byte kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        layout.scheduleLayout();
        return insets;
    }
}
