package unnamed;

import androidx.fragment.app.Fragment;

/** The app's fragment: AndroidX's Fragment under the app's own name. */
public class FragmentHost extends Fragment {
}
