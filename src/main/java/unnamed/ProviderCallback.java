/* Called with the provider of a dependency once it is available. */
package unnamed;

import com.google.firebase.inject.Provider;

public interface ProviderCallback {
    void registerRemoteConfigSubscriber(Provider provider);
}
