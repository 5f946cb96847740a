package unnamed;

/** Something a text list hands its two-finger gestures to. */
public interface PinchHandler {
    void reset();
}
