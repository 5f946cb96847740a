/*
 * Holds one shared instance. Its a callback never returns normally: it always throws what un6.j
 * builds from the value.
 */
package unnamed;

public final class ConstantHolder implements qq4 {
    public static final ConstantHolder INSTANCE = new ConstantHolder();

    static {
        bq8.j(j08.n(dk8.class, bq8.i(j08.n(dk8.class, bq8.i(j08.n(dk8.class, bq8.i(j08.n(dk8.class, new ji8(1)), 2)), 3)), 4)));
    }

    @Override // unnamed.qq4
    public final void a(Object value, Object text) {
        throw un6.j(value);
    }
}
