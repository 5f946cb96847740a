package unnamed;

/**
 * Adding a constant before ANDROID_FIREBASE would change its ordinal.
 */
public enum ProviderKind {
    UNKNOWN,
    ANDROID_FIREBASE;

    ProviderKind() {
    }
}
