package unnamed;

import android.view.View;

import net.telrario.officereader.ui.fragments.AboutFragment;

// Click on an About row: runs the row's action while the fragment is still added.
public final class RowRunnableListener implements View.OnClickListener {
    public final AboutFragment fragment;
    public final Runnable action;
    public final byte kind;

    public RowRunnableListener(AboutFragment fragment, Runnable action, byte kind) {
        this.fragment = fragment;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (fragment.isAdded()) {
            action.run();
        }
    }
}
