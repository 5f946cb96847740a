package unnamed;

import java.util.function.Consumer;

// Attaches each close failure it is given to a primary throwable as a suppressed exception.
public final class AddSuppressedConsumer implements Consumer<Exception> {
    public final Throwable suppressor;

    public AddSuppressedConsumer(Throwable suppressor) {
        this.suppressor = suppressor;
    }

    @Override
    public void accept(Exception e) {
        if (e != suppressor) suppressor.addSuppressed(e);
    }
}
