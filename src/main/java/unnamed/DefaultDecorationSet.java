package unnamed;

/**
 * Sets order mode 1 first, then adds three effects in a fixed order.
 */
public final class DefaultDecorationSet extends EffectSet {
    public DefaultDecorationSet() {
        super();
        setOrderMode(1);
        addEffect(new DirectionalEffect(2));
        addEffect(new BasicEffect());
        addEffect(new DirectionalEffect(1));
    }
}
