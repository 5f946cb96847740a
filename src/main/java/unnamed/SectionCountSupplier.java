/* Section count for the section jump dialog: the pager adapter's item count while it is still the pager's adapter. */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.IntSupplier;

public final class SectionCountSupplier implements IntSupplier {
    public final SectionCounterMenu menu;
    public final RecyclerView.Adapter adapter;
    public final byte kind;

    public SectionCountSupplier(SectionCounterMenu menu, RecyclerView.Adapter adapter, byte kind) {
        this.menu = menu;
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public final int getAsInt() {
        return menu.isJumpable(adapter) ? adapter.getItemCount() : 0;
    }
}
