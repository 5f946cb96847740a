/*
 * An abstract holder of a short array, a byte array, a float scale and a label. The constructor
 * clones both arrays, so later changes by the caller never reach this object.
 */
package unnamed;

public abstract class SampleBuffer {
    public final String label;
    public final byte[] bytes;
    public final short[] shorts;

    public final float scale;

    public SampleBuffer(short[] shortsArray, byte[] bytesArray, float scalar, String name) {
        super();
        this.shorts = shortsArray.clone();
        this.bytes = bytesArray.clone();
        this.scale = scalar;
        this.label = name;
    }
}
