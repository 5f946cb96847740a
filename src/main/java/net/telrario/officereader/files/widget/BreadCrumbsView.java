package net.telrario.officereader.files.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;
import java.util.Map;

/**
 * The folder path as a row of tabs, root first; the last tab is the current folder. Choosing a
 * tab drops the tabs after it. The listener hears each tab added, removed (last first) and
 * activated.
 */
public class BreadCrumbsView extends FrameLayout {
    public final RecyclerView tabsView;
    public final LinkedList<Tab> tabs = new LinkedList<>();
    private final BreadCrumbsAdapter adapter;
    private OnTabListener listener;

    /** Hears the tabs change. */
    public interface OnTabListener {
        void onAdded(Tab tab);

        void onRemoved(Tab tab);

        void onActivated(Tab tab);
    }

    /** One folder of the path: its label, its data ("path", "storage_type") and its place. */
    public final class Tab {
        private final String content;
        private final Map value;
        private final int index;

        Tab(String content, Map value, int index) {
            this.content = content;
            this.value = value;
            this.index = index;
        }

        public String getContent() {
            return content;
        }

        public Map getValue() {
            return value;
        }

        public int getIndex() {
            return index;
        }

        public boolean isCurrent() {
            return index == tabs.size() - 1;
        }
    }

    public BreadCrumbsView(Context context) {
        this(context, null);
    }

    public BreadCrumbsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabsView = new RecyclerView(context);
        tabsView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new BreadCrumbsAdapter(this, context, tabs);
        tabsView.setAdapter(adapter);
        addView(tabsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnTabListener(OnTabListener listener) {
        this.listener = listener;
    }

    public void addTab(String content, Map value) {
        Tab tab = new Tab(content, value, tabs.size());
        tabs.add(tab);
        adapter.notifyDataSetChanged();
        tabsView.scrollToPosition(tabs.size() - 1);
        if (listener != null) {
            listener.onAdded(tab);
        }
    }

    /** Makes the tab at index current, removing the tabs after it. */
    public void selectAt(int index) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        while (tabs.size() - 1 > index) {
            Tab removed = tabs.removeLast();
            if (listener != null) {
                listener.onRemoved(removed);
            }
        }
        adapter.notifyDataSetChanged();
        tabsView.scrollToPosition(index);
        if (listener != null) {
            listener.onActivated(tabs.getLast());
        }
    }
}
