/* Sort keys by kind: 4 a cell's row, 5 its column, 9 an Integer's value, 11 a note mark's position, 13 a string's length. */
package unnamed;

import java.util.function.ToIntFunction;

public final class OrderKeyExtractor implements ToIntFunction {
    public final byte kind;

    public OrderKeyExtractor(byte kind) {
        this.kind = kind;
    }

    @Override
    public final int applyAsInt(Object value) {
        switch (kind) {
            case 4:
                return ((CellRecord) value).row;
            case 5:
                return ((CellRecord) value).column;
            case 9:
                return (Integer) value;
            case 11:
                return ((NoteReference) value).position;
            default:
                return ((String) value).length();
        }
    }
}
