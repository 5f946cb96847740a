/*
 * Empty subclass that fixes TypeCapture's type argument to byte[].
 */
package unnamed;

class ByteArrayAdapter extends TypeCapture<byte[]> {
}
