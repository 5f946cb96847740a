/*
 * Maps each FolderCreator.Result constant's ordinal to a case number from 1 to 4, so a switch can
 * branch on a result. Slots for other constants stay 0. Each assignment is guarded, so a constant
 * that cannot be found leaves its slot at 0 instead of failing class initialization.
 */
package net.telrario.officereader.files;

public abstract class FolderCreatorResultMap {
	public static final int[] $SwitchMap$net$sjava$officereader$files$FolderCreator$Result = new int[FolderCreator.Result.values().length];

	static {
		try {
			$SwitchMap$net$sjava$officereader$files$FolderCreator$Result[FolderCreator.Result.INVALID_NAME.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$net$sjava$officereader$files$FolderCreator$Result[FolderCreator.Result.NAME_TOO_LONG.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$net$sjava$officereader$files$FolderCreator$Result[FolderCreator.Result.ALREADY_EXISTS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$net$sjava$officereader$files$FolderCreator$Result[FolderCreator.Result.PARENT_UNAVAILABLE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
	}
}
