/*
 * An immutable BaseResponse value holding a request, callback, config and code. The getters return
 * the stored references as given, and the callback has no getter here.
 */
package unnamed;

public final class CachedResponse extends BaseResponse {
    public final TypedHolder callback;
    public final ItemHolder config;
    /**
     * May be null; getCode returns it as is.
     */
    public final Integer code;
    public final Request request;

    public CachedResponse(Request request, TypedHolder callback, ItemHolder config, Integer code) {
        this.request = request;
        this.callback = callback;
        this.config = config;
        this.code = code;
    }

    @Override // unnamed.BaseResponse
    public final Integer getCode() {
        return this.code;
    }

    @Override // unnamed.BaseResponse
    public final RequestType getRequest() {
        return this.request;
    }

    @Override // unnamed.BaseResponse
    public final ItemHolder getConfig() {
        return this.config;
    }
}
