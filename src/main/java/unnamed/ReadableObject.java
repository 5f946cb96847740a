package unnamed;

public interface ReadableObject extends t, jl3 {
    t readObject();
}
