// A success callback of the ad/config loaders: receives the loaded result.
package dramerex;

public interface LoadSuccessCallback {
    void onSuccess(Object result);
}
