/*
 * Maps an int through a shared list: mode 0 gives the index of the CPClass at that position, and
 * mode 1 gives the character's code.
 */
package unnamed;

import java.util.ArrayList;
import java.util.function.IntUnaryOperator;

import org.apache.commons.compress.harmony.pack200.CPClass;

public final class ValueMapper implements IntUnaryOperator {
    public final ArrayList values;
    public final byte mode;

    public ValueMapper(ArrayList charactersValues, byte mode) {
        this.mode = mode;
        this.values = charactersValues;
    }

    @Override
    public final int applyAsInt(int index) {
        byte mode = this.mode;
        ArrayList values = this.values;
        switch (mode) {
            case 0 -> {
                return ((CPClass) values.get(index)).getIndex();
            }
            case 1 -> {
                return (Character) values.get(index);
            }
            // Any other mode ignores the index and removes the head, so each call consumes an
            // element: with ['a','b'] it returns 97 and leaves ['b'].
            default -> {
                return (Character) values.remove(0);
            }
        }
    }
}
