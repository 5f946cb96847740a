/* The result of a remote-config fetch: its status, the configs fetched (null when none were) and the server's ETag. */
package unnamed;

public final class FetchResponse {
    public final int status;
    public final ConfigContainer fetchedConfigs;
    public final String lastFetchETag;

    public FetchResponse(int status, ConfigContainer fetchedConfigs, String lastFetchETag) {
        this.status = status;
        this.fetchedConfigs = fetchedConfigs;
        this.lastFetchETag = lastFetchETag;
    }
}
