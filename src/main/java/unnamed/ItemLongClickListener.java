package unnamed;

import android.view.View;
import android.widget.Toast;

import net.telrario.officereader.ui.adapters.ContentItemAdapter;

// A long press on a contents entry shows its whole title, which the row may cut short.
public final class ItemLongClickListener implements View.OnLongClickListener {
    public final ContentItemAdapter.ItemViewHolder holder;
    public final ContentItemAdapter adapter;

    public ItemLongClickListener(ContentItemAdapter.ItemViewHolder holder, ContentItemAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View view) {
        CharSequence title = holder.titleView.getText();
        if (title == null || title.length() == 0) return false;
        Toast.makeText(view.getContext(), title, Toast.LENGTH_LONG).show();
        return true;
    }
}
