/*
 * Adapter over a list whose rows use the category_item layout, with each row's text in the theme's
 * onSurfaceVariant colour. Rows reuse an ItemViewHolder kept as the view's tag.
 */
package unnamed;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Objects;

import net.telrario.officereader.R;

public final class ListItemAdapter extends BaseAdapter {
    public final List items;
    public final LayoutInflater inflater;
    public final int textColor;
    public final int layoutRes;

    /**
     * The inflater, text colour and layout are resolved once here and reused for every row.
     */
    public ListItemAdapter(ContextThemeWrapper contextThemeWrapper, List list) {
        this.items = list;
        LayoutInflater layoutInflater = LayoutInflater.from(contextThemeWrapper);
        layoutInflater.getClass();
        this.inflater = layoutInflater;
        this.textColor = contextThemeWrapper.getColor(R.color.md_theme_onSurfaceVariant);
        this.layoutRes = R.layout.category_item;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        // One row per list element, null elements included.
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        if (this.items.get(i) == null) {
            return null;
        }
        AppLogger.log();
        return null;
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        // Every position reports id 0, which fits hasStableIds returning false.
        return 0L;
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ItemViewHolder itemViewHolder;
        if (this.items.get(i) != null) {
            throw new ClassCastException();
        }
        // A new row is inflated without being attached to the parent; its holder gets the text
        // colour once and is stored as the tag.
        if (view == null) {
            View inflated = this.inflater.inflate(this.layoutRes, viewGroup, false);
            itemViewHolder = new ItemViewHolder(Objects.requireNonNull(inflated));
            itemViewHolder.text.setTextColor(this.textColor);
            inflated.setTag(itemViewHolder);
        } else {
            // A recycled view is expected to carry the holder stored when it was inflated, and the
            // cast relies on that.
            Object tag = view.getTag();
            tag.getClass();
            itemViewHolder = (ItemViewHolder) tag;
        }
        throw null;
    }

    @Override // android.widget.BaseAdapter
    public final boolean hasStableIds() {
        return false;
    }
}
