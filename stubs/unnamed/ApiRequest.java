// Stand-in for a Play services module-availability request (no Play services here).
package unnamed;

public final class ApiRequest {
    public final RequestBuilder builder;

    public ApiRequest(RequestBuilder builder) {
        this.builder = builder;
    }
}
