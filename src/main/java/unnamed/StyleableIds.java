/*
 * Holds two styleable attribute-id arrays whose positions serve as lookup indexes.
 */
package unnamed;

import net.telrario.officereader.R;

public abstract class StyleableIds {
   public static final int[] primaryAttrs = {R.attr.keylines, R.attr.statusBarBackground};
   /**
    * Order matters, because each entry's position is its index when read back.
    */
   public static final int[] extraAttrs = {16842931, R.attr.layout_anchor, R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge, R.attr.layout_keyline};
}
