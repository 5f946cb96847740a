/*
 * Fixes the TypeToken type argument to byte[] in a named subclass.
 */
package unnamed;

class ByteArrayAdapter2 extends TypeToken<byte[]> {
    
    public ByteArrayAdapter2() {}
    
}
