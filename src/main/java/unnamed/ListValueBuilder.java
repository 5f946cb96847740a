/*
 * Collects one value per input slot by index and publishes them together as an unmodifiable list.
 * A reset drops the slots, so later calls do nothing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ListValueBuilder extends AggregateTask {
    public List values;

    public ListValueBuilder(ImmutableCollectionBase inputs) {
        super(inputs, true, true);
        List list;
        if (inputs.isEmpty())
            list = Collections.EMPTY_LIST;
        else {
            ArgChecks.checkNonNegative(inputs.size(), "initialArraySize");
            list = new ArrayList(inputs.size());
        }
        // One null is added per input so that setValueAt can replace any index. With no inputs the
        // shared empty list is kept and this loop adds nothing.
        for (int i = 0; i < inputs.size(); i++)
            list.add(null);
        this.values = list;
        init();
    }

    @Override
    public final void setValueAt(int i, Object value) {
        if (this.values != null)
            this.values.set(i, new ValueHolder(value));
    }

    @Override
    public final void buildValues() {
        if (this.values != null) {
            List list = this.values;
            ArgChecks.checkNonNegative(list.size(), "initialArraySize");
            ArrayList arrayList = new ArrayList(list.size());

            Iterator it = list.iterator();
            while (it.hasNext()) {
                ValueHolder holder = (ValueHolder) it.next();
                // Slots that were never set stay null and come out as null entries in the result.
                arrayList.add(holder != null ? holder.value : null);
            }
            setResult(Collections.unmodifiableList(arrayList));
        }
    }

    @Override
    public final void reset(int reason) {
        switch (reason) {
            case 0:
                throw null;
            default:
                // Clearing values turns later setValueAt and buildValues calls into no-ops.
                this.values = null;
                this.futures = null;
                return;
        }
    }
}
