/* Owner of a shown dialog: k is true while its dialog is up. */
package dramerex;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DialogOwner {
    public final AtomicBoolean k = new AtomicBoolean();
}
