// Stand-in for the Cloudmersive client (not served): the error of a refused API call.
package com.cloudmersive.client.invoker;

public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
