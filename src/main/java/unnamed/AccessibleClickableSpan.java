/*
 * A clickable text span that, when tapped, forwards the click as an accessibility action on the
 * host's node, passing its own span id in the action arguments.
 */
package unnamed;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibleClickableSpan extends ClickableSpan {
   public final int spanId;
   public final NodeInfoWrapper accessibilityHost;
   public final int actionId;

   public AccessibleClickableSpan(int spanId, NodeInfoWrapper host, int actionId) {
      this.spanId = spanId;
      this.accessibilityHost = host;
      this.actionId = actionId;
   }

   @Override
   public final void onClick(View widget) {
      Bundle bundle = new Bundle();
      // The key names the argument that tells the action which span was clicked.
      bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
      this.accessibilityHost.nodeInfo.performAction(this.actionId, bundle);
   }
}
