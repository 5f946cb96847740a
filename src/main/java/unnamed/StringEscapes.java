// Backslash escapes of file-type rule strings: \n \r \t \b \f \v \a, octal \ooo, hex \xhh; any other escaped character stands for itself.
package unnamed;

public final class StringEscapes {
    private StringEscapes() {
    }

    public static String decode(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\' || i + 1 >= text.length()) {
                out.append(c);
                continue;
            }
            c = text.charAt(++i);
            switch (c) {
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'v': out.append('\u000b'); break;
                case 'a': out.append('\u0007'); break;
                case 'x': {
                    int end = i + 1;
                    while (end < text.length() && end < i + 3 && Character.digit(text.charAt(end), 16) >= 0) end++;
                    if (end == i + 1) {
                        out.append('x');
                    } else {
                        out.append((char) Integer.parseInt(text.substring(i + 1, end), 16));
                        i = end - 1;
                    }
                    break;
                }
                default:
                    if (c >= '0' && c <= '7') {
                        int end = i;
                        while (end < text.length() && end < i + 3 && text.charAt(end) >= '0' && text.charAt(end) <= '7') end++;
                        out.append((char) (Integer.parseInt(text.substring(i, end), 8) & 0xff));
                        i = end - 1;
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }
}
