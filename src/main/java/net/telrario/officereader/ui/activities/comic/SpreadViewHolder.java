// One row of the comic spread layout: the row view and its two page holders (the right one hidden for a single page).
package net.telrario.officereader.ui.activities.comic;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpreadViewHolder extends RecyclerView.ViewHolder {
    public final PageRendererAdapter.PageViewHolder leftHolder;
    public final PageRendererAdapter.PageViewHolder rightHolder;

    public SpreadViewHolder(View row, PageRendererAdapter.PageViewHolder leftHolder,
                            PageRendererAdapter.PageViewHolder rightHolder) {
        super(row);
        this.leftHolder = leftHolder;
        this.rightHolder = rightHolder;
    }
}
