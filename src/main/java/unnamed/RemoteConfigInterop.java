/* What remote config offers other components: its rollouts subscription. */
package unnamed;

public interface RemoteConfigInterop {
    void registerRolloutsStateSubscriber(RolloutsSubscriber subscriber);
}
