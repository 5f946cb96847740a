/*
 * Thickness kinds, each with a numeric code exposed through ValueEnum.
 */
package unnamed;

public enum ThicknessType implements ValueEnum {
	TYPE_UNKNOWN(0),
	TYPE_THIN(1),
	TYPE_THICK(2),
    TYPE_GMV(3);
	
    public final byte value;
    
	/**
	 * Codes are stored narrowed to byte, and all four fit.
	 */
	private ThicknessType(final int elementValue) {
		this.value = (byte)elementValue;
	}
    
    @Override
    public final int getValue() {
        return this.value;
    }
}
