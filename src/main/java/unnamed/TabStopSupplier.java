/*
 * Defers reading a tab stop until get is called, then returns its type for selector 0 and its
 * position for any other selector.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hslf.model.textproperties.HSLFTabStop;

/**
 * Supplies one of a tab stop's two fields, chosen by {@link #selector}.
 */
public final class TabStopSupplier implements Supplier
{
    public final byte selector;
    public final HSLFTabStop stop;

    public TabStopSupplier(HSLFTabStop stop, byte selector)
    {
        this.selector = selector;
        this.stop = stop;
    }

    @Override
    public Object get()
    {
        switch (selector) {

            case 0:
                return stop.getType();

            default:
                return stop.getPosition();
        }
    }
}
