package unnamed;

import com.google.gson.reflect.TypeToken;

/**
 * Empty TypeToken subclass whose superclass signature records byte[] as its type argument.
 */
class ByteArrayTypeAdapter2 extends TypeToken<byte[]> {

    ByteArrayTypeAdapter2() {
        super();
    }
}
