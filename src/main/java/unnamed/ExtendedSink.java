package unnamed;

public interface ExtendedSink extends BaseSink {
}
