/* A crash report upload request: the kind of upload asked for. */
package unnamed;

public final class UploadRequest {
    public final byte type;

    public UploadRequest(byte type) {
        this.type = type;
    }
}
