package unnamed;

import android.widget.CompoundButton;
import android.view.View;

import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

// A tap on a reading settings card flips its switch, whose own listener applies the change.
public final class QuickCardClickListener implements View.OnClickListener {
    public final MarkdownReadingDialogFragment fragment;
    public final int switchId;
    public final CompoundButton toggle;

    public QuickCardClickListener(MarkdownReadingDialogFragment fragment, int switchId, CompoundButton toggle) {
        this.fragment = fragment;
        this.switchId = switchId;
        this.toggle = toggle;
    }

    @Override
    public void onClick(View view) {
        if (!fragment.updatingViews && toggle.isEnabled() && fragment.canApplyChanges()) toggle.toggle();
    }
}
