// A sheet that shows a menu's items (the viewers' option and page sheets).
package unnamed;

import android.view.View;

import java.util.List;

public interface MenuHost {
    List getMenuItems();

    View requireView();
}
