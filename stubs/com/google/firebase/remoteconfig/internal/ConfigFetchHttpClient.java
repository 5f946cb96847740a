// Stand-in for Firebase Remote Config's fetch client (not served): the config server cannot be reached here, so
// every fetch is refused as unavailable (503) and the app keeps its default values.
package com.google.firebase.remoteconfig.internal;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Map;

import unnamed.FetchResponse;
import unnamed.HttpFetchException;

public class ConfigFetchHttpClient {

    private static HttpFetchException unavailable() {
        return new HttpFetchException(503, "The remote config server is not reachable.", null);
    }

    public HttpURLConnection createHttpURLConnection() throws HttpFetchException {
        throw unavailable();
    }

    public FetchResponse fetch(HttpURLConnection connection, String installationId, String installationToken,
                               Map analyticsUserProperties, String lastFetchETag, Map customHeaders,
                               Long firstOpenTime, Date currentTime, Object customSignals) throws HttpFetchException {
        throw unavailable();
    }
}
