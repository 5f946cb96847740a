package unnamed;

public interface ExtendedSink extends fy2 {
}
