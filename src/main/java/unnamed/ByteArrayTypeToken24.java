/*
 * Fixes the TypeToken type argument to byte[] in a named subclass.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayTypeToken24 extends TypeToken<byte[]> {
    
    public ByteArrayTypeToken24() {}
    
}
