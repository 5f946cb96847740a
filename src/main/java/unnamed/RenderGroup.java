package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The search matches of one page whose rectangles are to be worked out. */
public final class RenderGroup {
    public final int page;
    public List<SearchMatch> matches = new ArrayList<>();

    public RenderGroup(int page) {
        this.page = page;
    }
}
