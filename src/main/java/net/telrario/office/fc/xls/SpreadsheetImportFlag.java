package net.telrario.office.fc.xls;

import java.util.function.BooleanSupplier;

/**
 * Supplies the boolean returned by {@link SpreadsheetMLImport}.
 */
public final class SpreadsheetImportFlag implements BooleanSupplier {
	@Override
	public boolean getAsBoolean() {
		// Each call reads SpreadsheetMLImport.isInterrupted() again; nothing is cached here.
		return SpreadsheetMLImport.isInterrupted();
	}
}
