/*
 * Handles the about screen's auto-hide switch. Each toggle is first stored through OptionService.
 * Only while the fragment still has its binding are the row and its state label refreshed with the
 * new value.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.TextView;

import net.telrario.officereader.databinding.AboutRowBinding;
import net.telrario.officereader.services.OptionService;
import net.telrario.officereader.ui.fragments.AboutFragment;

// Saves the "auto-hide viewer bars" switch and updates its row's texts.
public final class AutoHideCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final AboutFragment fragment;
    public final AboutRowBinding rowBinding;
    public final TextView stateLabel;
    public final OptionService optionService;

    public AutoHideCheckListener(AboutFragment fragment, AboutRowBinding rowBinding, TextView stateLabel,
                                 OptionService optionService) {
        this.fragment = fragment;
        this.rowBinding = rowBinding;
        this.stateLabel = stateLabel;
        this.optionService = optionService;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        optionService.setAutoHideViewerBarsOnScroll(isChecked);
        // A null binding means the fragment's view is gone; the option is still saved, but no
        // views are touched.
        if (fragment.binding != null) {
            fragment.updateAutoHideState(rowBinding, stateLabel, isChecked);
        }
    }
}
