// Stand-in for the Play services API call that carries an availability request.
package unnamed;

public final class ApiRequestCall {
    public final ApiRequest request;

    public ApiRequestCall(ApiRequest request) {
        this.request = request;
    }
}
