package unnamed;

import androidx.core.view.NestedScrollingChild;

// The app's name for AndroidX's nested scrolling child contract.
public interface NestedScrollChild extends NestedScrollingChild {
}
