/* Layout params of a view in the toolbar's action menu. */
package unnamed;

import androidx.appcompat.widget.ActionMenuView;

public class MenuLayoutParams extends ActionMenuView.LayoutParams {
    public MenuLayoutParams(int width, int height) {
        super(width, height);
    }
}
