// Index and dimension checks of BaseMatrix operations; a failed check throws commons-math's exception for it.
package unnamed;

import org.apache.commons.math3.exception.DimensionMismatchException;
import org.apache.commons.math3.exception.NumberIsTooSmallException;
import org.apache.commons.math3.exception.OutOfRangeException;

public final class MatrixChecks {
    public static void checkRow(BaseMatrix m, int row) {
        if (row < 0 || row >= m.getRowDimension()) {
            throw new OutOfRangeException(row, 0, m.getRowDimension() - 1);
        }
    }

    public static void checkColumn(BaseMatrix m, int col) {
        if (col < 0 || col >= m.getColumnDimension()) {
            throw new OutOfRangeException(col, 0, m.getColumnDimension() - 1);
        }
    }

    public static void checkMultiplicable(BaseMatrix left, BaseMatrix right) {
        if (left.getColumnDimension() != right.getRowDimension()) {
            throw new DimensionMismatchException(right.getRowDimension(), left.getColumnDimension());
        }
    }

    // The rows from 0 to rowTo and the columns from colFrom to colTo, all inclusive.
    public static void checkSubMatrix(BaseMatrix m, int rowTo, int colFrom, int colTo) {
        checkRow(m, rowTo);
        checkColumn(m, colFrom);
        checkColumn(m, colTo);
        if (colTo < colFrom) {
            throw new NumberIsTooSmallException(colTo, colFrom, true);
        }
    }
}
