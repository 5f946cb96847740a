// The app's real matrix type: dimensions, entries, products, transpose and the cell walks that its block matrix implements.
package unnamed;

public abstract class BaseMatrix {
    // The subclass keeps the dimensions it is made with.
    public BaseMatrix(int rows, int cols) {
    }

    public abstract BaseMatrix createMatrix(int rows, int cols);

    public abstract int getRowDimension();

    public abstract int getColumnDimension();

    public abstract double[][] getData();

    public abstract double getEntry(int row, int col);

    public abstract void setEntry(double value, int row, int col);

    public abstract BaseMatrix multiply(BaseMatrix m);

    public abstract BaseMatrix transpose();

    public abstract void walkInBlockOrder(DoubleMatrix visitor, int rowTo, int colFrom, int colTo);

    public abstract void walkInBlockOrder(MatrixWriter visitor);

    public abstract void walkInRowOrder(DoubleMatrix visitor, int rowTo, int colFrom, int colTo);

    public abstract void walkInRowOrder(MatrixWriter visitor);
}
