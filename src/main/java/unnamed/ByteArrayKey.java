/*
 * Key that pairs a byte array with a short tag and compares the array contents rather than the
 * array identity.
 */
package unnamed;

import java.util.Arrays;

public final class ByteArrayKey {

	public final byte[] data;
	public final short tag;
	public ByteArrayKey(byte[] data_, int tag_) {
		this.data = Digest2.copy(data_);
		// The tag is narrowed to 16 bits, so 65537 becomes 1, and tags that differ only above bit
		// 15 count as equal.
		this.tag = (short)tag_;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ByteArrayKey == false) return false;
		ByteArrayKey other = (ByteArrayKey)obj;
		if (other.tag != this.tag) return false;
		return Arrays.equals(this.data, other.data);
	}
	
	@Override
	public int hashCode() {
		return Digest2.hash(this.data)^this.tag;
	}	
	
}
