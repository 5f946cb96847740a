/*
 * Presents a fixed array of strings by position: the item count is the array length, each item's
 * id equals its position with stable ids enabled, and binding puts the line's text and its
 * position, as an Integer tag, on a LineViewHolder's text view.
 */
package unnamed;

public final class LinesAdapter extends androidx.recyclerview.widget.c {
    public final String[] lines;

    public final ClickListener clickListener;

    public LinesAdapter(String[] lines, ClickListener clickListener) {
        this.lines = lines;
        this.clickListener = clickListener;
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return lines.length;
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final void onBindViewHolder(
            androidx.recyclerview.widget.g g,
            int position
    ) {
        final LineViewHolder lineViewHolder = (LineViewHolder) g;
        String line = lines[position];
        lineViewHolder.textView.setText(line);
        lineViewHolder.textView.setTag(Integer.valueOf(position));
    }
}
