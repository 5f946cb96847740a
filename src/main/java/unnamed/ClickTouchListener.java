/*
 * Joins the view click and touch listener interfaces into one type with a shared default constant.
 */
package unnamed;

import android.view.View;

public interface ClickTouchListener extends View.OnClickListener, View.OnTouchListener {
    dramerex.y62 defaultInstance = dramerex.y62.a;
}
