/* One instruction of a compiled regular expression program: its operation, its next instruction(s) and its argument or rune ranges. */
package unnamed;

public final class Instruction {
    public int op;
    public int out;
    public int arg;
    public int[] runes;
}
