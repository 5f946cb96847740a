/*
 * Empty subclass that fixes TypeCapture's type argument to byte[].
 */
package unnamed;

class ByteArrayAdapter extends com.google.gson.reflect.TypeToken<byte[]> {
}
