/*
 * Fixes the TypeToken type argument to byte[] and adds no members of its own.
 */
package unnamed;

class ByteArrayHolder2 extends TypeToken<byte[]> {

}
