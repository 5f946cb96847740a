// Stand-in for the Cloudmersive client (not served): the API key sent with each call.
package com.cloudmersive.client.invoker.auth;

public class ApiKeyAuth implements Authentication {
    private String apiKey;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
