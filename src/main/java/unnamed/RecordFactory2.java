/*
 * Lets one class be registered as an Apache POI HSSF RecordConstructor for many record kinds. The
 * type byte is fixed in the constructor, so a given instance always builds the same record class.
 * Most cases pass the RecordInputStream to the record's constructor, which then reads the record
 * body from it.
 */
package unnamed;

import org.apache.poi.hssf.record.BottomMarginRecord;
import org.apache.poi.hssf.record.DateWindow1904Record;
import org.apache.poi.hssf.record.EscherAggregate;
import org.apache.poi.hssf.record.ExternalNameRecord;
import org.apache.poi.hssf.record.FormulaRecord;
import org.apache.poi.hssf.record.HSSFRecordTypes;
import org.apache.poi.hssf.record.HorizontalPageBreakRecord;
import org.apache.poi.hssf.record.IndexRecord;
import org.apache.poi.hssf.record.LeftMarginRecord;
import org.apache.poi.hssf.record.NoteRecord;
import org.apache.poi.hssf.record.PrintGridlinesRecord;
import org.apache.poi.hssf.record.PrintHeadersRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.RecordInputStream;
import org.apache.poi.hssf.record.RightMarginRecord;
import org.apache.poi.hssf.record.RowRecord;
import org.apache.poi.hssf.record.SelectionRecord;
import org.apache.poi.hssf.record.TopMarginRecord;
import org.apache.poi.hssf.record.VerticalPageBreakRecord;
import org.apache.poi.hssf.record.WindowProtectRecord;
import org.apache.poi.hssf.record.chart.AxisOptionsRecord;
import org.apache.poi.hssf.record.chart.AxisParentRecord;
import org.apache.poi.hssf.record.chart.AxisUsedRecord;
import org.apache.poi.hssf.record.chart.ChartTitleFormatRecord;
import org.apache.poi.hssf.record.chart.DatRecord;
import org.apache.poi.hssf.record.chart.FontBasisRecord;
import org.apache.poi.hssf.record.chart.LinkedDataRecord;
import org.apache.poi.hssf.record.chart.NumberFormatIndexRecord;
import org.apache.poi.hssf.record.chart.PlotAreaRecord;
import org.apache.poi.hssf.record.chart.PlotGrowthRecord;
import org.apache.poi.hssf.record.chart.SeriesChartGroupIndexRecord;
import org.apache.poi.hssf.record.chart.SeriesIndexRecord;
import org.apache.poi.hssf.record.chart.SheetPropertiesRecord;

/**
 * A single constructor class that serves many record types. The type value chosen at creation
 * decides which record each call to apply builds.
 */
public final class RecordFactory2 implements HSSFRecordTypes.RecordConstructor {
	/**
	 * Values 0 to 28 each pick a specific record. Any other byte, including negatives, reaches the
	 * default branch.
	 */
	public final byte type;
	
	public RecordFactory2(byte type) {
		this.type = type;
	}

	@Override
    public final Record apply(RecordInputStream in) {
        switch (type) {
		// The stream is not passed here, so this case reads nothing from in.
		case 0: return new PlotAreaRecord();
		case 1: return new AxisParentRecord(in);
		case 2: return new SheetPropertiesRecord(in);
		case 3: return new SeriesChartGroupIndexRecord(in);
		case 4: return new AxisUsedRecord(in);
		case 5: return new WindowProtectRecord(in);
		case 6: return new NumberFormatIndexRecord(in);
		case 7: return new ChartTitleFormatRecord(in);
		case 8: return new LinkedDataRecord(in);
		case 9: return new RowRecord(in);
		case 10: return new FontBasisRecord(in);
		case 11: return new AxisOptionsRecord(in);
		case 12: return new DatRecord(in);
		case 13: return new PlotGrowthRecord(in);
		case 14: return new SeriesIndexRecord(in);
		// EscherAggregate is built with true and without the stream, so none of its content is
		// read from in by this call.
		case 15: return new EscherAggregate(true);
		// Both page-break records are read from the stream.
		case 16: return new VerticalPageBreakRecord(in);
		case 17: return new HorizontalPageBreakRecord(in);
		case 18: return new NoteRecord(in);
		case 19: return new IndexRecord(in);
		case 20: return new SelectionRecord(in);
		case 21: return new FormulaRecord(in);
		case 22: return new DateWindow1904Record(in);
		case 23: return new ExternalNameRecord(in);
		case 24: return new LeftMarginRecord(in);
		case 25: return new RightMarginRecord(in);
		case 26: return new TopMarginRecord(in);
		case 27: return new BottomMarginRecord(in);
		case 28: return new PrintHeadersRecord(in);
		// Codes from 29 to 127, and any negative byte value, build a PrintGridlinesRecord.
		default: return new PrintGridlinesRecord(in);
        }
	}
}
