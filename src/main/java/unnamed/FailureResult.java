/*
 * Result whose output data is always OutputData.EMPTY, because the only constructor sets it.
 * equals and hashCode depend on the exact class and that data, and toString prints the data after
 * "Failure".
 */
package unnamed;

public final class FailureResult extends BaseResult {
    public final OutputData mOutputData;

    public FailureResult() {
        this.mOutputData = OutputData.EMPTY;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || FailureResult.class != obj.getClass()) return false;
        FailureResult other = (FailureResult) obj;
        return this.mOutputData.equals(other.mOutputData);
    }

    @Override
    public final int hashCode() {
        return 31 * FailureResult.class.getName().hashCode() + this.mOutputData.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure {mOutputData=" + this.mOutputData + '}';
    }
}
