package unnamed;

import net.telrario.common.views.NestedScrollWebView;

// ViewUpdateTask's kind 4 (ViewOdfActivity's scroll restore through ScrollStateCallback, whose ScrollRestoreTask nothing has); no constructor reaches it, kept out of the build
final class ViewUpdateTaskDeadKinds {
   Object target;
   long token;
   Object payload;

   final void kind4() {
         // Kind 4: forwards token and payload to postVisualStateCallback.
            ((NestedScrollWebView)this.target).postVisualStateCallback(this.token, (ScrollStateCallback)this.payload);
   }
}
