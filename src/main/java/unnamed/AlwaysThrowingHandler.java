/*
 * Stateless singleton handler whose callback always throws, building the exception from the value.
 */
package unnamed;

public final class AlwaysThrowingHandler implements or4 {
    public static final AlwaysThrowingHandler INSTANCE = new AlwaysThrowingHandler();

    static {
        // Runs once during class initialization, after INSTANCE has been created.
        jm8.l(jm8.i(yl8.class,
                jm8.k(jm8.i(yl8.class, jm8.k(jm8.i(yl8.class, jm8.k(jm8.i(yl8.class, jm8.k(jm8.i(yl8.class, new ek8(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void a(Object value, Object context) {
        // The context argument is ignored.
        throw bt7.g(value);
    }
}
