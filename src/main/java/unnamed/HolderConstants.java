/*
 * Holds one shared ExecutorFactory, created with kind 24, as a static constant.
 */
package unnamed;

public abstract class HolderConstants {
    public static final ExecutorFactory serializer = new ExecutorFactory((byte) 24);
}
