/*
 * Fixes the TypeToken type argument to byte[] in a named subclass.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

class ByteArrayAdapter2 extends TypeToken<byte[]> {
    
    public ByteArrayAdapter2() {}
    
}
