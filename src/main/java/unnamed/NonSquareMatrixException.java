package unnamed;

import org.apache.commons.math3.exception.util.LocalizedFormats;

/**
 * This class represents exceptions thrown while processing non-square matrices.
 */
public final class NonSquareMatrixException extends org.apache.commons.math3.exception.DimensionMismatchException {
    /** Serializable version Id. */
    private static final long serialVersionUID = -660069396594485772L;

    /**
     * Construct an exception.
     */
    public NonSquareMatrixException(final int dimension, final int requiredRows) {
        // Both values are passed in this order to the NON_SQUARE_MATRIX message format.
        super(LocalizedFormats.NON_SQUARE_MATRIX, dimension, requiredRows);
    }
}
