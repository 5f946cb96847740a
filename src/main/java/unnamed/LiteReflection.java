/* The full protobuf runtime's extension registry class, when it is on the class path (else null). */
package unnamed;

public final class LiteReflection {
    public static final Class registryClass = find("com.google.crypto.tink.shaded.protobuf.ExtensionRegistry");

    static Class find(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            return null;
        }
    }
}
