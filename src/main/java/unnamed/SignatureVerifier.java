/*
 * Tink PublicKeyVerify that tries candidate verifiers until one accepts the signature. With at
 * least 5 message bytes and a non-empty key table, the 40-bit value read from the message start is
 * searched in table.values. A hit narrows the candidates to the matching bucket. Otherwise
 * table.extras is used. The first successful check returns, and if none succeeds, including when
 * the list is empty, the call throws.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import com.google.crypto.tink.PublicKeyVerify;

public final class SignatureVerifier implements PublicKeyVerify {
    public final ParsedTable table;

    public SignatureVerifier(ParsedTable table) {
        this.table = table;
    }

    @Override
    public final void verify(byte[] message, byte[] signature) throws GeneralSecurityException {
        // Default candidates, used when no key matches or the message is too short.
        List candidates = this.table.extras;
        Objects.requireNonNull(message, "text must be non-null");
        long[] keys = this.table.values;
        if (keys.length != 0 && message.length >= 5) {
            // binarySearch needs table.values sorted ascending. The index found also selects the
            // bucket, so values and buckets must stay aligned.
            int index = Arrays.binarySearch(keys, ParsedTable.readUnsigned40(message));
            if (index >= 0) {
                candidates = this.table.buckets[index];
            }
        }
        for (int i = 0; i < candidates.size(); i++) {
            VerifierEntry verifier = (VerifierEntry) candidates.get(i);
            try {
                // A failure here is swallowed so the next candidate gets its turn.
                verifier.check.verify(message, signature);
                return;
            } catch (GeneralSecurityException e) {
                // try the next candidate
            }
        }
        throw new GeneralSecurityException("invalid signature");
    }
}
