package unnamed;

import com.google.gson.reflect.TypeToken;

/**
 * Empty TypeToken subclass that records byte[] as its superclass type argument.
 */
class ByteArrayTypeToken58 extends TypeToken<byte[]> {

    ByteArrayTypeToken58() {
        super();
    }
}
