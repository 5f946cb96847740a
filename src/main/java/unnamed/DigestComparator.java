// Orders digest algorithm identifiers by their algorithm OID, so a set holds each algorithm once.
package unnamed;

import java.util.Comparator;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public final class DigestComparator implements Comparator<Object> {
    public static final DigestComparator INSTANCE = new DigestComparator();

    @Override
    public int compare(Object a, Object b) {
        return key(a).compareTo(key(b));
    }

    private static String key(Object value) {
        return value instanceof AlgorithmIdentifier ? ((AlgorithmIdentifier) value).getAlgorithm().getId() : String.valueOf(value);
    }
}
