/*
 * Holds one static lookup table from integer codes to other integer codes, filled once while the
 * class initializes.
 */
package unnamed;

import android.util.SparseIntArray;

public abstract class KeyCodeTable {
    /**
     * SparseIntArray.get returns 0, or the default passed in, for a key the table lacks.
     */
    public static final SparseIntArray keyCodeMap;

    static {
        // append is fastest when keys rise; here they arrive out of order, so SparseIntArray falls
        // back to a sorted insert and lookups still work.
        SparseIntArray mapping = new SparseIntArray();
        // The field is assigned before filling, but every append completes during class
        // initialization, so other classes only ever see the full table.
        keyCodeMap = mapping;
        // There are 59 entries with no repeated key, so no append overwrites another. The values
        // run 1 through 55 and 64 through 67, each exactly once, so the mapping can be inverted.
        mapping.append(98, 64);
        mapping.append(75, 65);
        mapping.append(84, 8);
        mapping.append(85, 9);
        mapping.append(87, 10);
        mapping.append(88, 11);
        mapping.append(94, 12);
        mapping.append(93, 13);
        mapping.append(65, 14);
        mapping.append(64, 15);
        mapping.append(60, 16);
        mapping.append(62, 52);
        mapping.append(61, 53);
        mapping.append(66, 2);
        mapping.append(68, 3);
        mapping.append(67, 4);
        mapping.append(103, 49);
        mapping.append(104, 50);
        mapping.append(72, 5);
        mapping.append(73, 6);
        mapping.append(74, 7);
        mapping.append(55, 67);
        // Key 0 is a real entry mapped to 1, and no value is 0, so get returning 0 always means
        // the key is missing.
        mapping.append(0, 1);
        mapping.append(89, 17);
        mapping.append(90, 18);
        mapping.append(71, 19);
        mapping.append(70, 20);
        mapping.append(108, 21);
        mapping.append(111, 22);
        mapping.append(109, 23);
        mapping.append(106, 24);
        mapping.append(110, 25);
        mapping.append(107, 26);
        mapping.append(105, 55);
        mapping.append(112, 54);
        mapping.append(80, 29);
        mapping.append(95, 30);
        mapping.append(69, 44);
        mapping.append(82, 45);
        mapping.append(97, 46);
        mapping.append(81, 47);
        mapping.append(96, 48);
        mapping.append(58, 27);
        mapping.append(57, 28);
        mapping.append(99, 31);
        mapping.append(76, 32);
        mapping.append(101, 33);
        mapping.append(100, 34);
        mapping.append(102, 35);
        mapping.append(78, 36);
        mapping.append(77, 37);
        mapping.append(79, 38);
        mapping.append(83, 39);
        mapping.append(92, 40);
        mapping.append(86, 41);
        mapping.append(63, 42);
        mapping.append(59, 43);
        mapping.append(91, 51);
        mapping.append(114, 66);
    }
}
