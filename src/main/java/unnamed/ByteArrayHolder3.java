/*
 * Subclass that fixes byte[] as the type argument of GenericTypeRef.
 */
package unnamed;

class ByteArrayHolder3 extends GenericTypeRef<byte[]> {
}
