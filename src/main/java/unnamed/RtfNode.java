package unnamed;

import java.util.ArrayList;

// One parsed RTF item between start and end in the source: a {group} (children), a control
// word (word, parameter), a control symbol (symbol) or plain text (isText).
public final class RtfNode {
    public int start;
    public int end;
    public ArrayList children;
    public String word;
    public char symbol;
    public Integer parameter;
    public boolean isBinary;
    public boolean isText;
}
