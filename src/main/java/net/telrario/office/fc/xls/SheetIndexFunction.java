package net.telrario.office.fc.xls;

import java.util.function.ToIntFunction;

/** Maps an int array to an int through {@link SpreadsheetMLImport.Sheet}. */
public final class SheetIndexFunction implements ToIntFunction<int[]> {
	@Override
	public int applyAsInt(int[] indices) {
		// Each call passes the same array straight to SpreadsheetMLImport.Sheet.a.
		return SpreadsheetMLImport.Sheet.a(indices);
	}
}
