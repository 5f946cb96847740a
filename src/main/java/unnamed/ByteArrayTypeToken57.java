package unnamed;

import com.google.gson.reflect.TypeToken;

/**
 * Empty TypeToken subclass whose superclass signature records byte[] as its type argument.
 */
class ByteArrayTypeToken57 extends TypeToken<byte[]> {

    ByteArrayTypeToken57() {
        super();
    }
}
