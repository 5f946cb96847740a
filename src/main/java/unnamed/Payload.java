// Bytes to send, with the text they were made from when there is one.
package unnamed;

public final class Payload {
    public final byte[] bytes;
    public String sourceText;

    public Payload(byte[] bytes) {
        this.bytes = bytes;
    }
}
