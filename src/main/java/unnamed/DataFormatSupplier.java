package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.chart.DataFormatRecord;

public final class DataFormatSupplier implements Supplier {
    public final byte kind;
    public final DataFormatRecord record;

    public DataFormatSupplier(DataFormatRecord dataFormatRecord, byte b2) {
        this.kind = b2;
        this.record = dataFormatRecord;
    }

    /**
     * Kinds 0 to 3 return the point number, series index, series number and format flags; any
     * other kind returns whether Excel 4 colours are used.
     */
    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return this.record.getPointNumber();
            case 1:
                return this.record.getSeriesIndex();
            case 2:
                return this.record.getSeriesNumber();
            case 3:
                return this.record.getFormatFlags();
            default:
                return this.record.isUseExcel4Colors();
        }
    }
}
