package unnamed;

import java.util.function.ToIntFunction;

import net.telrario.office.ss.model.baseModel.Cell;
import net.telrario.office.ss.model.baseModel.Row;

// Sort keys for spreadsheet text: kind 23 orders rows by row number, kind 24 cells by column.
public final class IndexKeyFunction implements ToIntFunction<Object> {
    public final byte kind;

    public IndexKeyFunction(byte kind) {
        this.kind = kind;
    }

    @Override
    public int applyAsInt(Object value) {
        return kind == 23 ? ((Row) value).getRowNumber() : ((Cell) value).getColNumber();
    }
}
