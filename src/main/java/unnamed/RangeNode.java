package unnamed;

import java.util.HashMap;

/**
 * A tree node covering {@link #start} to {@link #end}, with its {@link #parent} and a map of child nodes.
 * The constructor rejects a start greater than the end.
 */
public final class RangeNode {

  public final HashMap children = new HashMap(0);
  public RangeNode parent;

  /**
   * Unlike end, start can be reassigned; the constructor checks only the initial pair.
   */
  public int start;
  public final int end;

  public RangeNode(int start, int end) {
    // Equal start and end are allowed; only start greater than end is rejected.
    if (start > end) {
      RsaSsaProtoSerialization.throwEmptyIllegalArgument();
      // Ends the branch for the compiler; if reached, it throws NullPointerException.
      throw null;
    }
    this.start = start;
    this.end = end;
    this.parent = null;
  }

  @Override
  public String toString() {
    int hashCode = System.identityHashCode(this);
    StringBuilder sb = new StringBuilder(String.valueOf(hashCode).length() + 4);
    return MiscUtils.appendPair(hashCode, sb, "Node");
  }
}
