// Stand-in for the Cloudmersive client (not served): an authentication scheme of the API client.
package com.cloudmersive.client.invoker.auth;

public interface Authentication {
}
