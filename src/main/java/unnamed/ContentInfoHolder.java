/*
 * Message whose wire form is just its value encoder, returned unchanged.
 */
package unnamed;

public final class ContentInfoHolder extends BaseMessage {
    public IntEncoder value;

    @Override
    public final WireSink toWire() {
        return this.value;
    }
}
