/* Base of the list diff callbacks; the app's name for RecyclerView's DiffUtil.Callback. */
package unnamed;

import androidx.recyclerview.widget.DiffUtil;

public abstract class DiffCallbackBase extends DiffUtil.Callback {
}
