// A key's parameter set as PublicKeyParts reads it: params gives the length of one encoded element.
package unnamed;

public final class KeyParams2 {
    public final Sizes params;

    public KeyParams2(int elementLength) {
        this.params = new Sizes(elementLength);
    }

    public static final class Sizes {
        private final int elementLength;

        public Sizes(int elementLength) {
            this.elementLength = elementLength;
        }

        public int elementLength() {
            return elementLength;
        }
    }
}
