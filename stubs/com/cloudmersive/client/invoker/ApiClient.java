// Stand-in for the Cloudmersive client (not served): the shared settings of the API calls (read timeout, API key);
// it builds calls, but the conversion server cannot be reached here, so executing one is refused as the server would.
package com.cloudmersive.client.invoker;

import com.cloudmersive.client.invoker.auth.ApiKeyAuth;
import com.cloudmersive.client.invoker.auth.Authentication;

import java.util.HashMap;
import java.util.List;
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

    /** The Accept header for the given types: null for none, else all of them. */
    public static String selectAccept(String[] accepts) {
        return accepts.length == 0 ? null : String.join(",", accepts);
    }

    public static String selectContentType(String[] contentTypes) {
        return contentTypes.length == 0 ? "application/json" : contentTypes[0];
    }

    public String compatibilityValue(String mode) {
        return mode;
    }

    /** A request to the conversion server, with the API key added when the call names that scheme. */
    public Call buildCall(String path, List pathParams, List queryParams, Map<String, String> headerParams,
                          Map formParams, String[] authNames) {
        Map<String, String> headers = new HashMap<>(headerParams);
        for (String name : authNames) {
            Authentication auth = authentications.get(name);
            if (auth instanceof ApiKeyAuth key && key.getApiKey() != null) headers.put(name, key.getApiKey());
        }
        return new Call(path, headers, formParams);
    }

    /** Refused: 401 when the call carries no API key, else 503 (no server here). */
    public Response execute(Call call, Object returnType) {
        int code = call.headers.containsKey("Apikey") ? 503 : 401;
        throw new IllegalStateException("Conversion request " + call.path + " refused with HTTP " + code,
                new ApiException(code, code == 401 ? "Unauthorized" : "Service Unavailable"));
    }

    public static final class Call {
        public final String path;
        public final Map<String, String> headers;
        public final Map form;

        Call(String path, Map<String, String> headers, Map form) {
            this.path = path;
            this.headers = headers;
            this.form = form;
        }
    }

    public static final class Response {
        public Object value;
    }
}
