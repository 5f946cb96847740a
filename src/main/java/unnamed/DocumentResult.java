// Outcome of opening an encrypted document: code 0 with the decrypted copy's path, 1 for a wrong password, else a failure.
package unnamed;

public final class DocumentResult {
    public int code;
    public String path;
}
