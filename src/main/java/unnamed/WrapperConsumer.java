package unnamed;

import android.util.Log;

import java.util.function.Consumer;

/** Writes an editor breadcrumb to the log; kind 3 is the Excel editor's. */
public final class WrapperConsumer implements Consumer<String> {
    public final byte kind;

    public WrapperConsumer(byte kind) {
        this.kind = kind;
    }

    @Override
    public void accept(String breadcrumb) {
        Log.i("OfficeEditor", breadcrumb);
    }
}
