/*
 * Serializable holder for a list of items and a position within it.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public final class SerializedList implements Serializable {
    private static final long serialVersionUID = -6256645339915751189L;
    public ArrayList items;
    public int position;
}
