package unnamed;

import java.util.concurrent.Executor;

// The settings OfficeApp gives for its background work configuration.
public final class WorkConfigBuilder {
    public Executor executor;
}
