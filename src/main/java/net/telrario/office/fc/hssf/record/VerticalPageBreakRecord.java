package net.telrario.office.fc.hssf.record;

import org.apache.poi.hssf.record.PageBreakRecord;
import org.apache.poi.hssf.record.RecordInputStream;
import java.util.Iterator;

/**
 * Stores the page breaks for the vertical page breaks. THis is a list of the column indexes
 * of columns that will begin a new page.
 */
public final class VerticalPageBreakRecord extends PageBreakRecord {
	public final static short sid = 0x001a;

	public VerticalPageBreakRecord() {

	}

	public VerticalPageBreakRecord(RecordInputStream in) {
		super(in);
	}

	public short getSid() {
		return sid;
	}

	/**
	 * Builds a fresh record and re-adds every break in iteration order, so the copy has the same
	 * sid and break ranges.
	 */
	public Object clone() {
		VerticalPageBreakRecord record = new VerticalPageBreakRecord();
		Iterator<Break> i = this.getBreaksIterator();

		while (i.hasNext()) {
			Break breakItem = i.next();
			record.addBreak(breakItem.main, breakItem.subFrom, breakItem.subTo);
		}

		return record;
	}
}
