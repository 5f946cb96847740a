/*
 * ViewPager2 calls this on each page selection. It saves the name of the matching docTypes entry
 * to the given preferences, then notifies the hosting activity if it implements
 * HomeListPresentationHost.
 */
package unnamed;

import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import net.telrario.officereader.ui.fragments.HomeFragment;
import net.telrario.officereader.ui.fragments.HomeListPresentationHost;

// Remembers the home list that was last shown (under "last_list") and tells the host the page changed.
public final class HomePageCallback extends ViewPager2.OnPageChangeCallback {
    public final HomeFragment fragment;
    public final SharedPreferences prefs;

    public HomePageCallback(HomeFragment fragment, SharedPreferences prefs) {
        this.fragment = fragment;
        this.prefs = prefs;
    }

    @Override
    public void onPageSelected(int position) {
        // A position outside docTypes is not saved, but the host is still notified; e.g. position
        // 1 saves docTypes[1].name(). apply writes in the background.
        if (position >= 0 && position < HomeFragment.docTypes.length) {
            prefs.edit().putString("last_list", HomeFragment.docTypes[position].name()).apply();
        }
        // getActivity is null when the fragment is detached; instanceof then fails and no call is
        // made.
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof HomeListPresentationHost) {
            ((HomeListPresentationHost) activity).onHomeListPageChanged();
        }
    }
}
