package unnamed;

import java.util.function.Consumer;

import org.apache.commons.lang3.AutoCloseables;

// Closes each resource it is given, ignoring close failures.
public final class CloseQuietlyConsumer implements Consumer<AutoCloseable> {
    public final int kind;

    public CloseQuietlyConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(AutoCloseable closeable) {
        AutoCloseables.closeQuietly(closeable);
    }
}
