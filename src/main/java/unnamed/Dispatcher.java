/* A shared dispatch object picked by kind (BinaryFieldMath keeps kind 15); nothing calls a member of it. The tree also
   names Dispatcher as a coroutine dispatcher interface (ExecutorDispatcher, out of the build): this is written for BinaryFieldMath. */
package unnamed;

public final class Dispatcher {
    public final byte kind;

    public Dispatcher(byte kind) {
        this.kind = kind;
    }
}
