/*
 * Holds one static int table indexed by MethodToInvoke ordinal. Class initialization fills it
 * once, putting labels 1 to 5 at positions 3, 4, 2, 5 and 6.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;

/** Switch table from MethodToInvoke ordinals to case labels. */
public abstract class MethodToInvokeSwitchMap3 {

  /**
   * Has one slot per enum constant; any slot not written below keeps 0.
   */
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
