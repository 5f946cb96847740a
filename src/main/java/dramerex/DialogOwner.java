/* Owner of a shown dialog: dialogShown is true while its dialog is up. */
package dramerex;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DialogOwner {
    public final AtomicBoolean dialogShown = new AtomicBoolean();
}
