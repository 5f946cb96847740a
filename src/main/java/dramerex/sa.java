// A success callback of the ad/config loaders: receives the loaded result.
package dramerex;

public interface sa {
    void onSuccess(Object result);
}
