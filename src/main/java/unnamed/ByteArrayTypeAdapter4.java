package unnamed;

/**
 * Declares an sx6 subclass for byte arrays with an empty constructor.
 */
class ByteArrayTypeAdapter4 extends sx6<byte[]> {
    public ByteArrayTypeAdapter4() {}
}
