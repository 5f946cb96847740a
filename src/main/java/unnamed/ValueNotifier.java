package unnamed;

// A live value that editors publish from any thread (the number of their last change or save).
public final class ValueNotifier extends MutableState<Integer> {
    public ValueNotifier(int initial) {
        super(initial);
    }

    public void publish(int value) {
        set(value);
    }
}
