// Stand-in for the Cloudmersive client (not served): the shared settings of the API calls (read timeout, API key).
package com.cloudmersive.client.invoker;

import com.cloudmersive.client.invoker.auth.ApiKeyAuth;
import com.cloudmersive.client.invoker.auth.Authentication;

import java.util.HashMap;
import java.util.Map;

public class ApiClient {
    private final Map<String, Authentication> authentications = new HashMap<>();
    private int readTimeout;

    public ApiClient() {
        authentications.put("Apikey", new ApiKeyAuth());
    }

    public Authentication getAuthentication(String name) {
        return authentications.get(name);
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public ApiClient setReadTimeout(int millis) {
        readTimeout = millis;
        return this;
    }
}
