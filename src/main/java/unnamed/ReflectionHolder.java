/* Android's libcore memory class, present only on a device (else null); protobuf checks for it. */
package unnamed;

public final class ReflectionHolder {
    public static final Class holderClass = LiteReflection.find("libcore.io.Memory");
}
