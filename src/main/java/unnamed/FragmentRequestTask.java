/*
 * Registers an activity-result contract for a fragment just before it attaches, and publishes the
 * resulting launcher through a shared AtomicReference that other code reads later. The
 * registration key combines the fragment's who value with a per-fragment request counter, so
 * repeated registrations on one fragment get distinct keys. The launcher reference stays unset
 * until onPreAttach has run.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class FragmentRequestTask extends PreAttachListener {
    public final FragmentHost fragment;
    public final RegistryProvider registryProvider;
    public final AtomicReference launcherReference;
    public final ResultContract contract;
    public final ActivityResultListener callback;

    public FragmentRequestTask(FragmentHost fragmentHost, RegistryProvider registryProvider, AtomicReference launcherReference, ResultContract contract, ActivityResultListener activityResultListener) {
        this.fragment = fragmentHost;
        this.registryProvider = registryProvider;
        this.launcherReference = launcherReference;
        this.contract = contract;
        this.callback = activityResultListener;
    }

    @Override
    public final void onPreAttach() {
        FragmentHost fragmentHost = this.fragment;
        // getAndIncrement hands out 0, then 1 and so on, so the first key is "fragment_" + who +
        // "_rq#0" and the next ends in "_rq#1".
        String key = "fragment_" + fragmentHost.who + "_rq#" + fragmentHost.nextRequestCode.getAndIncrement();
        ResultLauncher launcher = ((ResultRegistry) this.registryProvider.apply()).register(key, fragmentHost, this.contract, this.callback);
        this.launcherReference.set(launcher);
    }
}
