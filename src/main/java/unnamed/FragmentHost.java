package unnamed;

import androidx.fragment.app.DialogFragment;

/**
 * The base of the app's fragments, both the pages placed in a container and the sheets shown as
 * dialogs: AndroidX's DialogFragment, which behaves as a plain fragment when added to a container.
 */
public class FragmentHost extends DialogFragment {
}
