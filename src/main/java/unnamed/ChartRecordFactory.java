/*
 * Builds one HSSF record from a record input stream, picking the record class by the byte code
 * fixed at construction. Each instance holds a single code, so a caller keeps one factory per code
 * and calls apply for every record of that kind. Codes 0 through 28 each map to exactly one class;
 * most of those classes parse their own fields from the stream, while the begin and end markers
 * are created without touching it.
 */
package unnamed;

import org.apache.poi.hssf.record.BoolErrRecord;
import org.apache.poi.hssf.record.ExternSheetRecord;
import org.apache.poi.hssf.record.HSSFRecordTypes;
import org.apache.poi.hssf.record.LabelRecord;
import org.apache.poi.hssf.record.NameRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.RecordInputStream;
import org.apache.poi.hssf.record.StringRecord;
import org.apache.poi.hssf.record.chart.AreaFormatRecord;
import org.apache.poi.hssf.record.chart.AreaRecord;
import org.apache.poi.hssf.record.chart.AxisLineFormatRecord;
import org.apache.poi.hssf.record.chart.AxisRecord;
import org.apache.poi.hssf.record.chart.BarRecord;
import org.apache.poi.hssf.record.chart.BeginRecord;
import org.apache.poi.hssf.record.chart.CategorySeriesAxisRecord;
import org.apache.poi.hssf.record.chart.ChartFormatRecord;
import org.apache.poi.hssf.record.chart.ChartRecord;
import org.apache.poi.hssf.record.chart.DataFormatRecord;
import org.apache.poi.hssf.record.chart.DefaultDataLabelTextPropertiesRecord;
import org.apache.poi.hssf.record.chart.EndRecord;
import org.apache.poi.hssf.record.chart.FontIndexRecord;
import org.apache.poi.hssf.record.chart.FrameRecord;
import org.apache.poi.hssf.record.chart.LegendRecord;
import org.apache.poi.hssf.record.chart.LineFormatRecord;
import org.apache.poi.hssf.record.chart.ObjectLinkRecord;
import org.apache.poi.hssf.record.chart.SeriesLabelsRecord;
import org.apache.poi.hssf.record.chart.SeriesListRecord;
import org.apache.poi.hssf.record.chart.SeriesRecord;
import org.apache.poi.hssf.record.chart.SeriesTextRecord;
import org.apache.poi.hssf.record.chart.TextRecord;
import org.apache.poi.hssf.record.chart.TickRecord;
import org.apache.poi.hssf.record.chart.UnitsRecord;
import org.apache.poi.hssf.record.chart.ValueRangeRecord;

public final class ChartRecordFactory implements HSSFRecordTypes.RecordConstructor {
  
  /**
   * Fixed selector for apply; any value outside 0 to 28, negative bytes included, falls through to
   * the default branch.
   */
  public final byte type;

  public ChartRecordFactory(byte type) {
    this.type = type;
  }
  
  /**
   * Returns a new record on every call, and which constructor reads recordInputStream depends only
   * on type, never on the stream's own contents.
   */
  @Override
  public Record apply(RecordInputStream recordInputStream) {
    switch (type) {
      // BeginRecord here and EndRecord in the default branch take no argument, so for those two
      // the stream is passed in but not read.
      case 27:
        return new BeginRecord();
      case 9:
        return new ChartFormatRecord(recordInputStream);
      case 1:
        return new ChartRecord(recordInputStream);
      case 24:
        return new FontIndexRecord(recordInputStream);
      case 10:
        return new LegendRecord(recordInputStream);
      // Codes 17, 6, 23, 11 and 28 produce general HSSF records from outside the chart package,
      // such as BoolErrRecord, NameRecord and StringRecord, alongside the chart ones.
      case 17:
        return new BoolErrRecord(recordInputStream);
      case 6:
        return new LabelRecord(recordInputStream);
      case 23:
        return new NameRecord(recordInputStream);
      case 11:
        return new ExternSheetRecord(recordInputStream);
      case 19:
        return new CategorySeriesAxisRecord(recordInputStream);
      case 15:
        return new AxisRecord(recordInputStream);
      case 20:
        return new AxisLineFormatRecord(recordInputStream);
      case 2:
        return new SeriesRecord(recordInputStream);
      case 7:
        return new SeriesLabelsRecord(recordInputStream);
      case 12:
        return new SeriesListRecord(recordInputStream);
      case 18:
        return new ValueRangeRecord(recordInputStream);
      case 4:
        return new LineFormatRecord(recordInputStream);
      case 5:
        return new AreaFormatRecord(recordInputStream);
      case 13:
        return new BarRecord(recordInputStream);
      case 3:
        return new DataFormatRecord(recordInputStream);
      case 14:
        return new AreaRecord(recordInputStream);
      case 25:
        return new ObjectLinkRecord(recordInputStream);
      case 26:
        return new FrameRecord(recordInputStream);
      case 22:
        return new TextRecord(recordInputStream);
      case 0:
        return new UnitsRecord(recordInputStream);
      case 21:
        return new DefaultDataLabelTextPropertiesRecord(recordInputStream);
      case 16:
        return new TickRecord(recordInputStream);
      case 28:
        return new StringRecord(recordInputStream);
      case 8:
        return new SeriesTextRecord(recordInputStream);
      // Any unmatched code, for example 29 or -1, yields an EndRecord instead of throwing, so a
      // caller cannot tell a bad code from a real end marker.
      default:
        return new EndRecord();
    }
  }
  
}
