/*
 * Reads and writes boolean, float and double values at an offset in an object through
 * sun.misc.Unsafe. Booleans go through UnsafeAccess helpers picked by its static bigEndian flag,
 * while floats and doubles are stored as their int or long bit patterns. Every variant value runs
 * identical code in each switch, so variant changes no behavior here.
 */
package unnamed;

import sun.misc.Unsafe;

public final class UnsafeMemoryAccessor extends UnsafeAccessorBase
{
    public final byte variant;
    
    public UnsafeMemoryAccessor(final Unsafe unsafe, final byte variant) {
        // The superclass gets a fixed code of 2 whatever variant is passed.
        super(unsafe, (byte)2);
        this.variant = variant;
    }
    
    /**
     * Getters take the offset first and the object second, the reverse of putFloat and putDouble,
     * so argument order must be checked at each call.
     */
    @Override
    public final boolean getBoolean(final long n, final Object o) {
        switch (this.variant) {
            default: {
                return UnsafeAccess.bigEndian ? UnsafeAccess.getBooleanBigEndian(n, o) : UnsafeAccess.getBooleanLittleEndian(n, o);
            }
            case 0: {
                return UnsafeAccess.bigEndian ? UnsafeAccess.getBooleanBigEndian(n, o) : UnsafeAccess.getBooleanLittleEndian(n, o);
            }
        }
    }
    
    @Override
    public final void putBoolean(final long n, final Object o, final boolean b) {
        switch (this.variant) {
            default: {
                if (UnsafeAccess.bigEndian) {
                    UnsafeAccess.putBooleanBigEndian(n, o, b);
                } else {
                    UnsafeAccess.putBooleanLittleEndian(n, o, b);
                }
                break;
            }
            case 0: {
                if (UnsafeAccess.bigEndian) {
                    UnsafeAccess.putBooleanBigEndian(n, o, b);
                } else {
                    UnsafeAccess.putBooleanLittleEndian(n, o, b);
                }
                break;
            }
        }
    }
    
    /**
     * Reads the four bytes at the offset as an int and reinterprets its bits as a float.
     */
    @Override
    public final float getFloat(final long n, final Object o) {
        switch (this.variant) {
            default: {
                return Float.intBitsToFloat(((Unsafe)this.unsafe).getInt(o, n));
            }
            case 0: {
                return Float.intBitsToFloat(((Unsafe)this.unsafe).getInt(o, n));
            }
        }
    }
    
    /**
     * floatToIntBits folds every NaN into one canonical bit pattern, so NaN payloads do not
     * survive a round trip.
     */
    @Override
    public final void putFloat(final Object o, final long n, final float n2) {
        switch (this.variant) {
            default: {
                ((Unsafe)this.unsafe).putInt(o, n, Float.floatToIntBits(n2));
                break;
            }
            case 0: {
                ((Unsafe)this.unsafe).putInt(o, n, Float.floatToIntBits(n2));
                break;
            }
        }
    }
    
    @Override
    public final double getDouble(final long n, final Object o) {
        switch (this.variant) {
            default: {
                return Double.longBitsToDouble(((Unsafe)this.unsafe).getLong(o, n));
            }
            case 0: {
                return Double.longBitsToDouble(((Unsafe)this.unsafe).getLong(o, n));
            }
        }
    }
    
    /**
     * doubleToLongBits likewise collapses NaNs to one canonical pattern before the long is stored.
     */
    @Override
    public final void putDouble(final Object o, final long n, final double n2) {
        switch (this.variant) {
            default: {
                ((Unsafe)this.unsafe).putLong(o, n, Double.doubleToLongBits(n2));
                break;
            }
            case 0: {
                ((Unsafe)this.unsafe).putLong(o, n, Double.doubleToLongBits(n2));
                break;
            }
        }
    }
}
