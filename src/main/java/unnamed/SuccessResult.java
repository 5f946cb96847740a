/*
 * Success result value that always carries OutputData.EMPTY. Equality and hash depend only on the
 * exact class and that output data.
 */
package unnamed;

public final class SuccessResult extends BaseResult {
    public final OutputData outputData;

    public SuccessResult() {
        outputData = OutputData.EMPTY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares the exact runtime class, so only another SuccessResult can be equal.
        if (o != null && SuccessResult.class == o.getClass()) {
            SuccessResult that = (SuccessResult) o;
            return outputData.equals(that.outputData);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (SuccessResult.class.getName().hashCode() * 31) + outputData.hashCode();
    }

    @Override
    public String toString() {
        return "Success {mOutputData=" + outputData + '}';
    }
}
