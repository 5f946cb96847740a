// Stand-in for the app store's in-app update manager (not served): it always answers that no update is available.
package unnamed;

import java.util.function.Supplier;

public final class UpdateManager {
    public final ContextModule module;
    public final Supplier<UpdateInfo> provider = () -> new UpdateInfo(false, false);

    public UpdateManager(ContextModule module) {
        this.module = module;
    }
}
