// One candidate verifier of a key set: the check that a signature is tried against.
package unnamed;

import com.google.crypto.tink.PublicKeyVerify;

public final class VerifierEntry {
    public final PublicKeyVerify check;

    public VerifierEntry(PublicKeyVerify check) {
        this.check = check;
    }
}
