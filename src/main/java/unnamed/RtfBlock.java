package unnamed;

import java.util.ArrayList;

// One block (paragraph, group or table) of an RTF document as the editor shows and patches it.
public final class RtfBlock {
    public String id;
    public int start;
    public int end;
    public String originalSource;
    public String source;
    public String leadingControls;
    public String paragraphControls;
    public RtfFormat firstRunFormat;
    public RtfFormat paragraphFormat;
    public int fontIndex;
    public ArrayList runs;
    public String text;
    public String html;
    public String signature;
    public String originalSignature;
    public boolean editable;
    public boolean tableCell;
    public RtfTable table;
    public final ArrayList images = new ArrayList();
}
