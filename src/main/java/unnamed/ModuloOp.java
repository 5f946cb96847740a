/*
 * Implements remainder with Java's %, whose result takes the dividend's sign.
 */
package unnamed;

public final class ModuloOp extends IntOperation {
    @Override
    public final int remainder(int a, int b) {
        return a % b;
    }
}
