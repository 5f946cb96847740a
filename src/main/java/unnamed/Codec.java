/*
 * Abstract byte processor: subclasses define processing, reset and block size, while the name and
 * the 0.99 threshold are defaults they may override.
 */
package unnamed;

public abstract class Codec {
	public boolean enabled = true;

	public String getName() {
		return CodecNames.DEFAULT_NAME;
	}

	public abstract int process(int length, byte[] data);

	public abstract void reset();

	public abstract int getBlockSize();

	public float getThreshold() {
		return 0.99F;
	}
}
