/* A fresh instance that an ArgsProvider hands out. */
package unnamed;

public final class ProvidedInstance {
}
