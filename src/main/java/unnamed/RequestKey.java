/* A cache/request key: equal keys name the same request, and updateDigest feeds the key into a disk-cache digest. */
package unnamed;

import java.security.MessageDigest;

public interface RequestKey {
    void updateDigest(MessageDigest digest);
}
