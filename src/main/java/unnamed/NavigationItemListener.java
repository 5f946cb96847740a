/*
 * Each selection becomes a pager index handed to MainActivity.onTabSelected; returning true lets
 * the bar mark the item as selected.
 */
package unnamed;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.MainActivity;

// Maps a bottom navigation item to its pager position (0 home, 1 Word, 2 Excel, 3 PowerPoint, 4 PDF).
public final class NavigationItemListener implements NavigationBarView.OnItemSelectedListener {
    public final MainActivity activity;

    public NavigationItemListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any id other than the four document menus, the home item among them, falls back to
        // position 0.
        int position = 0;
        if (id == R.id.menu_word) {
            position = 1;
        } else if (id == R.id.menu_excel) {
            position = 2;
        } else if (id == R.id.menu_powerpoint) {
            position = 3;
        } else if (id == R.id.menu_pdf) {
            position = 4;
        }
        activity.onTabSelected(position);
        return true;
    }
}
