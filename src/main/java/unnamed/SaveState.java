package unnamed;

// Where saving a recovered document's copy stands: nothing yet, writing the copy, ready for the
// user to pick a place, the picker is open, saved, or it failed.
public enum SaveState {
    IDLE, PREPARING, READY, PICKING, SAVED, FAILED
}
