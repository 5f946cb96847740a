/*
 * Handles changes to the reading-settings switches of the Markdown reading dialog. Kinds 2 and 3
 * go straight to the fragment's own setters. Night mode and keep-screen-on also need a host and
 * the fragment's consent to apply changes. The fragment's updatingViews flag silences the listener
 * while it is set.
 */
package unnamed;

import android.widget.CompoundButton;

import net.telrario.officereader.ui.fragments.MarkdownReadingDialogFragment;

// The reading settings' switches: kind 0 night mode, 1 keep screen on, 2 page number, 3 page view.
// A change that cannot be applied now puts the switches back to the viewer's state.
public final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final byte kind;
    public final MarkdownReadingDialogFragment fragment;

    public ToggleCheckedListener(byte kind, MarkdownReadingDialogFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Without this return, the fragment setting switch states itself would be handled as if
        // the user had toggled them.
        if (fragment.updatingViews) return;
        switch (kind) {
            case 2:
                fragment.setDisplayOption(MarkdownReadingDialogFragment.DisplayOptionsHost.PAGE_NUMBER, checked);
                return;
            case 3:
                fragment.setWriterPageView(checked);
                return;
            default:
                MarkdownReadingDialogFragment.Host host = fragment.findHost();
                if (!fragment.canApplyChanges() || host == null) {
                    fragment.refreshViews();
                    return;
                }
                // The fragment's own field is updated before the host is told, so a refresh
                // triggered by the host sees the new value.
                if (kind == 0) {
                    fragment.nightMode = checked;
                    host.onMarkdownNightModeChanged(checked);
                } else {
                    fragment.screenOn = checked;
                    host.onMarkdownScreenOnChanged(checked);
                }
        }
    }
}
