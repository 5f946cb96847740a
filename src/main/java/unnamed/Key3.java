/* A key object of the crypto key registry: serialized and parsed by the key codecs, turned into primitives. */
package unnamed;

public abstract class Key3 {
}
