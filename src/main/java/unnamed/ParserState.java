/*
 * Mutable bag of parser bookkeeping with no behaviour: a lexer, counters and positions, character
 * and index buffers, and arrays of entries, elements and values, all in public fields.
 */
package unnamed;

public final class ParserState {
   public int line;
   public Lexer lexer;
   public NodeEntry[] attributes;
   public NodeEntry[] children;
   public ParsedElement[] elements;
   public int depth;
   public Object[] items;
   public Object[] values;
   public NodeEntry[] namespaces;
   public int count;
   public int size;

   public int start;
   public int[] indexes;
   public int end;
   public byte flags;
   public String value;
   public char[] chars;
   public int position;
   public String name;
   public int[] offsets;
}
