/*
 * Holds the processor count reported by the runtime when the class initializes.
 */
package unnamed;

public abstract class Concurrency {

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

}
