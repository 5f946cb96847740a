/* Told once when emoji metadata has loaded or failed to load. */
package unnamed;

public abstract class LoadCallback {
    public abstract void onLoaded(SheetBundle metadata);

    public abstract void onFailed(Throwable throwable);
}
