// A response: its code (may be null), the request it answers and its config (CachedResponse).
package unnamed;

public abstract class BaseResponse {
    public abstract Integer getCode();

    public abstract RequestType getRequest();

    public abstract ItemHolder getConfig();
}
