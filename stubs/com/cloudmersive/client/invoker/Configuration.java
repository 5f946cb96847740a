// Stand-in for the Cloudmersive client (not served): holds the default API client.
package com.cloudmersive.client.invoker;

public final class Configuration {
    private static ApiClient defaultApiClient = new ApiClient();

    public static ApiClient getDefaultApiClient() {
        return defaultApiClient;
    }
}
