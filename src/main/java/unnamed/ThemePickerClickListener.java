package unnamed;

import android.os.Bundle;
import android.view.View;

import net.telrario.officereader.ui.fragments.ThemePickerDialogFragment;

// Theme sheet buttons: 0 close and 1 cancel leave the theme as it is, 2 apply sends the chosen
// theme to the parent fragment manager under the picker's result key.
public final class ThemePickerClickListener implements View.OnClickListener {
    public final ThemePickerDialogFragment fragment;
    public final byte kind;

    public ThemePickerClickListener(ThemePickerDialogFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        ThemePickerDialogFragment f = fragment;
        if (!f.isSheetActive()) {
            return;
        }
        if (kind == 2) {
            Bundle result = new Bundle();
            result.putInt(ThemePickerDialogFragment.RESULT_THEME, f.selectedTheme);
            f.getParentFragmentManager().setFragmentResult(ThemePickerDialogFragment.REQUEST_KEY, result);
        }
        f.userDismissed = true;
        f.dismiss();
    }
}
