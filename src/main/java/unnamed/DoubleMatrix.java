/*
 * Writes doubles into a wrapped 2D array, shifting columns by offset. Column 5 with offset 2
 * writes index 3.
 */
package unnamed;

public final class DoubleMatrix extends MatrixWriter {
    public final double[][] matrix;
    public int offset;

    public final void setCell(double value, int row, int column) {
        matrix[row][column - this.offset] = value;
    }

    public DoubleMatrix(double[][] matrix) {
        super();
        this.matrix = matrix;
    }
}
