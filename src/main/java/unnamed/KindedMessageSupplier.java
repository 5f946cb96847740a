/*
 * Builds a log message or string for one value only when get() is called, choosing the conversion
 * by kind.
 */
package unnamed;

import java.io.File;

import org.apache.logging.log4j.message.SimpleMessage;
import org.apache.logging.log4j.util.Supplier;
import org.apache.poi.hssf.record.CellValueRecordInterface;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hwpf.util.LittleEndianCP950Reader;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.internal.ZipHelper;

public final class KindedMessageSupplier implements Supplier {
	public final byte kind;
	public final Object value;

	public KindedMessageSupplier(byte kind, Object value) {
		this.kind = kind;
		this.value = value;
	}

	@Override
	public final Object get() {
		switch (kind) {
			case 0:
				return ((File) value).getAbsolutePath();
			case 1:
				CellValueRecordInterface cvri = (CellValueRecordInterface) value;
				// A Record is shown by its hex id, so an id of 515 gives "record id = 203"; other
				// cell values use their toString.
				return cvri instanceof Record ? new SimpleMessage("record id = " + Integer.toHexString(((Record) cvri).l())) : new SimpleMessage("record = " + cvri);
			case 2:
				LittleEndianCP950Reader reader = (LittleEndianCP950Reader) value;
				// Each byte is masked to 0..255 and printed in hex, i before h, so i = -1 and h =
				// 10 give "ff a".
				return new SimpleMessage("couldn't create char for: " + Integer.toString(reader.i & 0xFF, 16) + " " + Integer.toString(reader.h & 0xFF, 16));
			case 3:
				return ((Class) value).getName();
			default:
				// Any kind outside 0 to 3 treats value as a PackagePartName.
				PackagePartName packagePartName = (PackagePartName) value;
				return new SimpleMessage("Save part '" + ZipHelper.b(packagePartName.a.toASCIIString()) + "'");
		}
	}
}
