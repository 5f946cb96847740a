/*
 * Holds values fixed at construction and answers BaseCallable from them: getCode returns code,
 * getKeyParameters returns header and buildResult returns target itself, so every call yields the
 * same object.
 */
package unnamed;

public final class TypedResponse
    extends BaseCallable {

    public final ResponseParameters header;
    public final ResponsePayload body;
    public final ResponseResult target;
    public final Integer code;

    public TypedResponse(ResponseParameters header, ResponsePayload body, ResponseResult target, Integer code) {
        super();
        this.header = header;
        this.body = body;
        this.target = target;
        this.code = code;
    }

    @Override
    public final Integer getCode() {
        return this.code;
    }

    @Override
    public final KeyParameters getKeyParameters() {
        return this.header;
    }

    @Override
    public final ResponseResult buildResult() {
        return this.target;
    }
}
