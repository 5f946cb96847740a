/*
 * Hands each switch toggle to the reading-settings fragment as this listener's option bit plus the
 * new checked state.
 */
package unnamed;

import android.widget.CompoundButton;

import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

// A display-option switch of the reading settings (page number, rotation lock, scrollbar bit).
public final class OptionSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final MarkdownReadingDialogFragment fragment;
    public final int optionBit;

    public OptionSwitchListener(MarkdownReadingDialogFragment fragment, int optionBit) {
        this.fragment = fragment;
        this.optionBit = optionBit;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // optionBit tells the fragment which display option changed.
        fragment.setDisplayOption(optionBit, checked);
    }
}
