package unnamed;

/** An RTF document prepared for the viewer page: the load generation it belongs to, the URL it is served under and its bytes. */
public final class PreviewLoad {
    public final int id;
    public final Object key;
    public final Object value;

    public PreviewLoad(int id, String key, byte[] value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }
}
