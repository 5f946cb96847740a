/* JSON string escapes: the character each escape letter below 'u' stands for, 0 where none. */
package unnamed;

public final class EscapeTable {
    public static final char[] escapes = new char[117];

    static {
        escapes['"'] = '"';
        escapes['\\'] = '\\';
        escapes['/'] = '/';
        escapes['b'] = '\b';
        escapes['f'] = '\f';
        escapes['n'] = '\n';
        escapes['r'] = '\r';
        escapes['t'] = '\t';
    }

    private EscapeTable() {
    }
}
