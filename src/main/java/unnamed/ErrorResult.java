// A failed request: its code and the kind of exception that failed it (PayloadFactory.toErrorResult).
package unnamed;

public final class ErrorResult {
    public final int code;
    public final int type;

    public ErrorResult(int code, int type) {
        this.code = code;
        this.type = type;
    }
}
