package unnamed;

/** Called once a deferred component's provider is available. */
public interface ProviderReadyHandler {
    void handle(ValueWrapper2 provider);
}
