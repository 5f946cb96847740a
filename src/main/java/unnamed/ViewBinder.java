/*
 * Contract extending DefaultCallbacks2 for preparing, binding, attaching, refreshing and releasing
 * an Android View; each operation returns an untyped Object.
 */
package unnamed;

import android.view.View;

public interface ViewBinder extends DefaultCallbacks2 {
    Object prepare(dramerex.BindRequest request);

    Object bindView(View view, dramerex.ViewOptions options, BindCallback callback);

    Object attachView(View view, Continuation2 continuation2);

    Object refresh(dramerex.BindRequest request);

    Object release(dramerex.ReleaseRequest request);
}
