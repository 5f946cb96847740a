package unnamed;

// Thread count and memory cache size chosen at startup from the device's memory class.
public final class MemoryTuning {
    public static int threadCount = 36;
    public static long memoryCacheBytes = 32L * 1024L * 1024L;
}
