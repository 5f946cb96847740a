/*
 * Holds three static integer tables and a constructor that forwards all of its arguments unchanged
 * to CodeTableSet. Two tables are built from BitPacker.pack calls that each take eight small
 * values; the third is a plain int array.
 */
package unnamed;

public final class TreeCodeTables extends BaseCodec {

	/**
	 * Twenty-nine packed words, so 232 values in groups of eight; the final group ends in 0.
	 */
	public static final int[] symbolCodes = {
		 BitPacker.pack(1,1,1,1,1,1,1,1), BitPacker.pack(1,1,1,1,1,1,0,0),
		 BitPacker.pack(1,1,1,1,1,1,1,1), BitPacker.pack(1,1,1,0,1,1,1,1),
		 BitPacker.pack(1,1,1,1,1,1,1,1), BitPacker.pack(1,1,1,1,1,1,1,1),
		 BitPacker.pack(3,3,3,3,3,3,3,3), BitPacker.pack(3,3,1,1,1,1,1,1),
		 BitPacker.pack(2,2,2,2,2,2,2,2), BitPacker.pack(2,2,2,2,2,2,2,2),
		 BitPacker.pack(2,2,2,2,2,2,2,2), BitPacker.pack(2,2,2,2,2,2,2,2),
		 BitPacker.pack(2,2,2,2,2,2,2,2), BitPacker.pack(2,2,2,2,2,2,2,2),
		 BitPacker.pack(2,2,2,2,2,2,2,2), BitPacker.pack(2,2,2,2,2,2,2,4),
		 BitPacker.pack(5,6,6,6,6,6,6,6), BitPacker.pack(6,6,6,6,6,6,6,6),
		 BitPacker.pack(6,6,6,6,6,6,6,6), BitPacker.pack(6,6,6,6,6,6,6,6),
		 BitPacker.pack(6,6,6,6,6,6,6,6), BitPacker.pack(6,6,6,6,6,6,6,6),
		 BitPacker.pack(6,6,6,6,6,6,6,6), BitPacker.pack(6,6,6,6,6,6,6,6),
		 BitPacker.pack(6,6,6,6,6,6,6,6), BitPacker.pack(6,6,6,6,6,6,6,6),
		 BitPacker.pack(6,6,6,6,6,6,6,6), BitPacker.pack(6,6,6,6,6,6,6,6),
		 BitPacker.pack(6,6,6,6,6,6,6,0)  
		};
	
	/**
	 * Six packed words giving 48 values, built with the same eight-value packing as symbolCodes.
	 */
	public static final int[] distanceCodes = {
		 BitPacker.pack(1,0,0,0,0,0,3,1), BitPacker.pack(1,1,1,1,1,1,2,2),
		 BitPacker.pack(2,2,2,2,2,1,1,0), BitPacker.pack(4,1,0,0,1,1,1,1),
		 BitPacker.pack(1,1,5,1,1,1,2,1), BitPacker.pack(1,1,0,0,0,0,0,0),
		};
	
	/**
	 * Seven plain ints, not packed; the line breaks group them as 2, 4 and 1.
	 */
	public static final int[] modeTable = {
		0,1,
		1,1,1,1,
		2,
	};
	
	/**
	 * The modeTable parameter shadows the static field of the same name, so only the array the
	 * caller passes reaches the superclass.
	 */
	public TreeCodeTables(BitPacker alphabetCode, int endAlphabet, BitPacker contextCode, int[] modeTable, String description) {
		super(alphabetCode, endAlphabet, contextCode, modeTable, description);
	}



}
