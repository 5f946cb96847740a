/*
 * Builds a lookup table from each HomeCreateFormats.Editor constant's ordinal to a fixed case
 * number from 1 to 10, so code can switch on these numbers. The table is filled once, when the
 * class is initialized.
 */
package unnamed;

import net.telrario.officereader.services.HomeCreateFormats;

public abstract class EditorSwitchMap {

	/**
	 * The array is sized by the run-time count of Editor constants; a slot that is never assigned
	 * stays 0, which matches no case number.
	 */
	public static final int[] $SwitchMap$net$sjava$officereader$services$HomeCreateFormats$Editor = new int[HomeCreateFormats.Editor.values().length];

	static {
		// Each assignment has its own try, so a constant that cannot be resolved at run time
		// raises NoSuchFieldError only for its slot and the other mappings stay in place.
		try {
			$SwitchMap$net$sjava$officereader$services$HomeCreateFormats$Editor[HomeCreateFormats.Editor.OFFICE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$net$sjava$officereader$services$HomeCreateFormats$Editor[HomeCreateFormats.Editor.TEXT.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$net$sjava$officereader$services$HomeCreateFormats$Editor[HomeCreateFormats.Editor.CODE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$net$sjava$officereader$services$HomeCreateFormats$Editor[HomeCreateFormats.Editor.PDF.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$net$sjava$officereader$services$HomeCreateFormats$Editor[HomeCreateFormats.Editor.HWP.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$net$sjava$officereader$services$HomeCreateFormats$Editor[HomeCreateFormats.Editor.MARKDOWN.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$net$sjava$officereader$services$HomeCreateFormats$Editor[HomeCreateFormats.Editor.TABLE.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$net$sjava$officereader$services$HomeCreateFormats$Editor[HomeCreateFormats.Editor.RTF.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$net$sjava$officereader$services$HomeCreateFormats$Editor[HomeCreateFormats.Editor.HTML.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$net$sjava$officereader$services$HomeCreateFormats$Editor[HomeCreateFormats.Editor.NOTEBOOK.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
	}

}
