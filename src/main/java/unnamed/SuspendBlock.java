// A one-argument block that code hands around as a Kotlin function (invoke takes the argument, returns the result).
package unnamed;

public interface SuspendBlock extends kotlin.jvm.functions.Function1 {
}
