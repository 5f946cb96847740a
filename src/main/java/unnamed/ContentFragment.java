/* A fragment whose content view is inflated off the main thread ahead of time and kept here. */
package unnamed;

import android.view.View;

import androidx.fragment.app.Fragment;

public class ContentFragment extends Fragment {
    public View contentView;
}
