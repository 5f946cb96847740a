package unnamed;

// The app's startup state, read once by OfficeApp while it starts.
public final class AppState {
    public static int value;
}
