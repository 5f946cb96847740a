/*
 * Exposes a copy of ParseUtils.TABLES; the clone is shallow, so the rows stay shared with the
 * source array.
 */
package unnamed;

public abstract class ConstantTables {
    public static final double[][] TABLES = (double[][]) ParseUtils.TABLES.clone();
}
