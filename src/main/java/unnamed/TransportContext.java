/*
 * An immutable value naming a backend, a priority and optional extra bytes. It is built through
 * its Builder, which starts with the DEFAULT priority and checks the required fields in build.
 */
package unnamed;

/** Where stored analytics events go: the backend name, the upload priority and backend extras. */
public final class TransportContext {
    public final String backendName;
    public final PriorityMapper priority;
    public final byte[] extras;

    public TransportContext(String backendName, PriorityMapper priority, byte[] extras) {
        this.backendName = backendName;
        this.priority = priority;
        // The extras array is kept as given and may be null; neither the builder nor build
        // requires it.
        this.extras = extras;
    }

    public static Builder builder() {
        Builder builder = new Builder();
        // Because the priority is preset, setting backendName alone is enough for build to
        // succeed.
        builder.priority = PriorityMapper.DEFAULT;
        return builder;
    }

    public static final class Builder {
        public String backendName;
        public PriorityMapper priority;
        public byte[] extras;

        public Builder setBackendName(String backendName) {
            // A null name fails here with NullPointerException. A name that is never set fails
            // later in build with IllegalStateException.
            if (backendName == null) throw new NullPointerException("Null backendName");
            this.backendName = backendName;
            return this;
        }

        public TransportContext build() {
            // priority can only be null here if the public field was cleared directly, since
            // builder() always fills it.
            if (backendName == null || priority == null) throw new IllegalStateException("Missing required properties");
            return new TransportContext(backendName, priority, extras);
        }
    }
}
