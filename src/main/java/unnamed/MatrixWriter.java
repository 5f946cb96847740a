// Target of matrix values written cell by cell (DoubleMatrix).
package unnamed;

public abstract class MatrixWriter {
    public abstract void setCell(double value, int row, int column);
}
