/*
 * Holds a set of cipher names for the CipherNameSet contract, built once in the constructor and
 * exposed through the public names field. The source set here is Collections.EMPTY_SET, so the
 * early return is always taken and names is always that immutable empty set; adding to it throws
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

public abstract class AbstractCipherNameSet implements CipherNameSet {
    public static final Logger LOG = Logger.getLogger(AbstractCipherNameSet.class.getName());

    public final Set names;

    public AbstractCipherNameSet() {
        Set set = Collections.EMPTY_SET;
        if (set.isEmpty()) {
            this.names = set;
            return;
        }
        this.names = new HashSet<>(set.size());
        Iterator it = set.iterator();
        while (it.hasNext()) {
            this.names.add(AlgorithmNames.normalize(it.next().toString()));
        }
        // RC4 and ARC4 name the same cipher
        if (this.names.contains("RC4")) {
            this.names.add("ARC4");
        } else if (this.names.contains("ARC4")) {
            this.names.add("RC4");
        }
    }
}
