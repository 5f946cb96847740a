package unnamed;

/**
 * Empty TypeToken subclass whose superclass signature records byte[] as the type argument.
 */
class ByteArrayTypeAdapter extends TypeToken<byte[]> {

    ByteArrayTypeAdapter() {
        super();
    }
}
