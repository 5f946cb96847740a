/*
 * Holds a number-format id paired with its format code. The no-argument constructor leaves id 0
 * and code "General".
 */
package net.telrario.office.ss.model.style;

public class NumberFormat {

    private short numFmtId = 0;
    private String formatCode = "General";

    public NumberFormat(short numFmtId, String formatCode) {
		super();
		this.numFmtId = numFmtId;
		this.formatCode = formatCode;
	}
    
    public NumberFormat() {
		super();
	}

	/**
	 * After this call getFormatCode returns null until a new code is set.
	 */
	public void dispose() {
        formatCode = null;
    }

    /**
     * @return the formatCode
     */
    public String getFormatCode() {
        return formatCode;
    }

    /**
     * @return the numberFormatID
     */
    public short getNumberFormatID() {
        return numFmtId;
    }

    /**
     * @param formatCode the formatCode to set
     */
    public void setFormatCode(String formatCode) {
        this.formatCode = formatCode;
    }

    /**
     * @param numberFormatID the numberFormatID to set
     */
    public void setNumberFormatID(short numberFormatID) {
        this.numFmtId = numberFormatID;
    }
}
