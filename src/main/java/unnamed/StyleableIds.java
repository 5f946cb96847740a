package unnamed;

/**
 * Fixed attribute id arrays shared by reference; callers must not modify their entries.
 */
public abstract class StyleableIds {
   public static final int[] primaryAttrs = {2130969326, 2130969851};
   public static final int[] extraAttrs = {16842931, 2130969341, 2130969342, 2130969343, 2130969392, 2130969402, 2130969403};
}
