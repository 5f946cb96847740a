package unnamed;

import com.google.gson.reflect.TypeToken;

/**
 * Empty TypeToken subclass whose superclass signature records byte[] as the type argument.
 */
class ByteArrayTypeToken56 extends TypeToken<byte[]> {

    ByteArrayTypeToken56() {
        super();
    }
}
