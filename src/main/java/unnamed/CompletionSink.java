package unnamed;

import androidx.work.Configuration;

// The app's background work configuration, built for AndroidX WorkManager from a WorkConfigBuilder.
public final class CompletionSink {
    public final Configuration configuration;

    public CompletionSink(WorkConfigBuilder builder) {
        Configuration.Builder config = new Configuration.Builder();
        if (builder.executor != null) config.setExecutor(builder.executor);
        this.configuration = config.build();
    }
}
