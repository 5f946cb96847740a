/* Component provider that builds a new instance on every get (TaggedCallbackAdapter's provider role, shrunk type f13); no constructor reaches it. */
package unnamed;

final class FreshInstanceProvider implements com.google.firebase.inject.Provider {
    @Override
    public final Object get() {
        // Supplies a freshly constructed instance on every call; nothing is cached.
        return new f13();
    }
}
