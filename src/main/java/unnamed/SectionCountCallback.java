/* Jump of the section jump dialog: shows the chosen 1-based section, if the pager still has the same adapter. */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.IntConsumer;

public final class SectionCountCallback implements IntConsumer {
    public final SectionCounterMenu menu;
    public final RecyclerView.Adapter adapter;
    public final byte kind;

    public SectionCountCallback(SectionCounterMenu menu, RecyclerView.Adapter adapter, byte kind) {
        this.menu = menu;
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public final void accept(int section) {
        if (!menu.isJumpable(adapter)) return;
        int index = Math.max(0, Math.min(section - 1, adapter.getItemCount() - 1));
        menu.pager.setCurrentItem(index, false);
        menu.updateMenu();
    }
}
