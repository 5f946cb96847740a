/*
 * Fills a table indexed by MethodToInvoke ordinal with case numbers for a switch. Ordinals 3, 4,
 * 2, 5 and 6 map to 1 through 5, and every other entry stays 0.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;

/**
 * Maps enum ordinals to switch case labels.
 */
public abstract class MethodToInvokeSwitchMap4 {
	public static final int[] $SwitchMap$dramerex$z11$d = new int[MethodToInvoke.values().length];

	static {
		try {
			$SwitchMap$dramerex$z11$d[3] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$dramerex$z11$d[4] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$dramerex$z11$d[2] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$dramerex$z11$d[5] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$dramerex$z11$d[6] = 5;
		} catch (NoSuchFieldError e) {}
	}
}
