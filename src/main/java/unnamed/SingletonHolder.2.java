package unnamed;

public final class SingletonHolder {

    /**
     * One static lock is shared by every holder instance.
     */
    public static final Object lock = new Object();

    /**
     * Volatile, so a value written by one thread is visible to readers on others.
     */
    public volatile CachedValue cached;

    public final ValueFactory factory;

    public SingletonHolder(ValueFactory factory) {
        this.factory = factory;
    }
}
