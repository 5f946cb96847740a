package unnamed;

import androidx.recyclerview.widget.RecyclerView;

// The app's name for AndroidX's RecyclerView scroll listener.
public abstract class ScrollListenerBase extends RecyclerView.OnScrollListener {
}
