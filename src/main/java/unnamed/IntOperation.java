// An operation on two ints (ModuloOp gives the remainder).
package unnamed;

public abstract class IntOperation {
    public abstract int remainder(int a, int b);
}
