/*
 * Checks that ArrayUtils.arraysDeepEquals compares UnsignedByteArray and UnsignedIntArray elements
 * by the values they wrap rather than by identity.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ArrayUtilsTest {
    @Test
    public void unsignedArraysAreComparedByContent() {
        Object[] one = {new UnsignedByteArray(new byte[]{1})};
        // Two separate wrapper instances over equal one-byte arrays count as equal.
        assertTrue(ArrayUtils.arraysDeepEquals(one, new Object[]{new UnsignedByteArray(new byte[]{1})}));
        assertFalse(ArrayUtils.arraysDeepEquals(one, new Object[]{new UnsignedByteArray(new byte[]{2})}));
        // The int wrapper follows the same rule, so different values are not equal.
        assertFalse(ArrayUtils.arraysDeepEquals(new Object[]{new UnsignedIntArray(new int[]{1})},
                new Object[]{new UnsignedIntArray(new int[]{2})}));
    }
}
