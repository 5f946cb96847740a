/*
 * A singleton helper for locating views in the word-processing view tree. It sums offsets up the
 * parent chain, masks the area bits of a document offset, finds the page under a y coordinate, and
 * passes offset lookups to the root of the document's current type.
 */
package net.telrario.office.wp.view;

import net.telrario.office.java.awt.Rectangle;
import net.telrario.office.simpletext.view.IView;
import net.telrario.office.simpletext.view.ViewKit;
import net.telrario.office.wp.control.Word;

public class WPViewKit extends ViewKit {

    private static final WPViewKit kit = new WPViewKit();

    public static WPViewKit instance() {
        return kit;
    }
    
    /*
     * 获取绝对坐标
     */
    public Rectangle getAbsoluteCoordinate(IView view, int viewType, Rectangle rect) {
    	// The caller's rectangle is reset and reused. The loop stops at the first ancestor of
    	// viewType without adding that ancestor's own x/y. If no ancestor matches, offsets are
    	// summed all the way to the root.
    	rect.setBounds(0, 0, 0, 0);
        while (view != null && view.getType() != viewType) {
        	rect.x += view.getX();
        	rect.y += view.getY();
        	view = view.getParentView();
        }
        return rect;
    }
    
    public long getArea(long offset) {
    	// Keeps only the top four bits, so 0x1000000000000005L yields 0x1000000000000000L.
    	return offset & 0xF000000000000000L;
    }
    
    public PageView getPageView(IView root, int absX, int absY) {
        if (root == null) {
            return null;
        }
        int y = 0;
        IView view = root.getChildView();
        while (view != null) {
            y = view.getY();
            // The page's range is extended by 12 below its bottom, so a point in that gap picks
            // the page above. The comparisons are strict, so absY equal to a page's top does not
            // match it.
            int height = view.getHeight() + y + 12;
            if (absY > y && absY < height) {
                break;
            }
            view = view.getNextView();
        }
        if (view == null) {
            // When no page contains absY, the first page is returned instead.
            view = root.getChildView();
        }
        if(view == null) {
            return null;
        }
        return (PageView)view;
    }
    
    public IView getView(Word doc, long offset, int allocSpan, boolean isBlock) {
    	return doc.getRoot(doc.getCurrentRootType()).getView(offset, allocSpan, isBlock);
    }

    public IView getView(Word doc, int offset, int y, int allocSpan, boolean isBlock) {
    	return doc.getRoot(doc.getCurrentRootType()).getView(offset, y, allocSpan, isBlock);
    }
    
}
