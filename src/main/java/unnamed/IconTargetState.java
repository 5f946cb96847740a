package unnamed;

import android.view.View;

// Per-row state of a list row's file icon, which doubles as the selection toggle.
public final class IconTargetState {
    public final View view;
    public final View imageView;
    public boolean interactive;
    public boolean selected;

    public IconTargetState(View view, View imageView) {
        this.view = view;
        this.imageView = imageView;
    }

    public void refresh() {
        imageView.setActivated(interactive && selected);
    }
}
