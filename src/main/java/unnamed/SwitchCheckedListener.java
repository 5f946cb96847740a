/*
 * Sends one comic reading switch's change to the host after two checks. It ignores changes while
 * the fragment is refreshing and re-syncs the switches when options can't be shown. Otherwise it
 * stores the value in the fragment, except kind 0, which only the host gets, and refreshes.
 */
package unnamed;

import android.widget.CompoundButton;

import net.telrario.officereader.ui.fragments.ComicReadingDialogFragment;

// The comic reading sheet's switches: kind 0 cover alone, 1 night mode, 2 screen on, 3 page number,
// 4 rotation lock, 5 volume buttons, 6 scrollbar. A change that cannot be applied now is undone.
public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final ComicReadingDialogFragment fragment;
    public final byte kind;

    public SwitchCheckedListener(ComicReadingDialogFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Changes arriving while the fragment itself sets the switches are not sent back to the
        // host.
        if (fragment.refreshing) return;
        if (!fragment.canShowOptions()) {
            fragment.refreshState();
            return;
        }
        ComicReadingDialogFragment.Host host = fragment.getComicHost();
        switch (kind) {
            case 0: host.onComicCoverSingleChanged(checked); break;
            case 1: fragment.nightMode = checked; host.onComicNightModeChanged(checked); break;
            case 2: fragment.screenOn = checked; host.onComicScreenOnChanged(checked); break;
            case 3: fragment.pageNumber = checked; host.onComicPageNumberChanged(checked); break;
            case 4: fragment.rotationLock = checked; host.onComicRotationLockChanged(checked); break;
            case 5: fragment.volumeControl = checked; host.onComicVolumeControlChanged(checked); break;
            // Kind 6 and any unlisted kind land here.
            default: fragment.scrollbar = checked; host.onComicScrollbarChanged(checked); break;
        }
        // Re-syncs every switch with the fragment's state after the host has handled the change.
        fragment.refreshState();
    }
}
