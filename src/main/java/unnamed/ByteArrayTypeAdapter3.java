package unnamed;

import com.google.gson.reflect.TypeToken;

/**
 * Empty TypeToken subclass that records byte[] as its superclass type argument.
 */
class ByteArrayTypeAdapter3 extends TypeToken<byte[]> {

    ByteArrayTypeAdapter3() {
        super();
    }
}
