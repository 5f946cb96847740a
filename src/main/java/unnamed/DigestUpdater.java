/*
 * Declares one operation that takes key bytes, a value and a MessageDigest.
 */
package unnamed;

import java.security.MessageDigest;

public interface DigestUpdater {
   void update(byte[] keyBytes, Object value, MessageDigest messageDigest);
}
