/* Remote config as other components see it: subscribers are registered with its rollouts handler. */
package unnamed;

public final class RemoteConfigInteropImpl implements RemoteConfigInterop {
    /* The remote config instance: its rollouts handler. */
    public static final class RemoteConfig {
        public final RolloutsSubscriptionHandler rolloutsHandler;

        public RemoteConfig(RolloutsSubscriptionHandler rolloutsHandler) {
            this.rolloutsHandler = rolloutsHandler;
        }
    }

    public final RemoteConfig remoteConfig;

    public RemoteConfigInteropImpl(RemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    @Override
    public void registerRolloutsStateSubscriber(RolloutsSubscriber subscriber) {
        remoteConfig.rolloutsHandler.subscribers.add(subscriber);
    }
}
