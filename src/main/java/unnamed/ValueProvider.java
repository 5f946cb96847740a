package unnamed;

public interface ValueProvider {
    Object get();
}
