/*
 * A callback that receives a ReaderHost and returns nothing.
 */
package unnamed;

public interface ParamConsumer {
    void accept(ReaderHost readerHost);
}
