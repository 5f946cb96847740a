/*
 * Holds the helpers of one control, each made on first request by its getter and kept until
 * dispose; after dispose a getter call builds a fresh one.
 */
package net.telrario.office.system;

import net.telrario.office.common.hyperlink.HyperlinkManager;

/** The tools one open document shares: error reporting, hyperlinks and the drawing state. */
public class SysKit {
    private final Controllable control;
    private ErrorUtil errorKit;
    private HyperlinkManager hyperlinkManage;
    private CalloutManager calloutManager;

    public SysKit(Controllable control) {
        this.control = control;
    }

    public ErrorUtil getErrorKit() {
        if (errorKit == null) errorKit = new ErrorUtil(this);
        return errorKit;
    }

    public HyperlinkManager getHyperlinkManage() {
        if (hyperlinkManage == null) hyperlinkManage = new HyperlinkManager();
        return hyperlinkManage;
    }

    public CalloutManager getCalloutManager() {
        if (calloutManager == null) calloutManager = new CalloutManager(control);
        return calloutManager;
    }

    public Controllable getControl() {
        return control;
    }

    /** Drawing mode of the annotation pen: 0 off, 1 draw, 2 erase. */
    public static class CalloutManager {
        private final Controllable control;
        /**
         * Not range-checked: setDrawingMode stores any int.
         */
        private int drawingMode;

        CalloutManager(Controllable control) {
            this.control = control;
        }

        public int getDrawingMode() {
            return drawingMode;
        }

        public void setDrawingMode(int mode) {
            drawingMode = mode;
            // postInvalidate lets the view redraw in the new mode even when the mode is set off
            // the UI thread; nothing is redrawn while the control has no view.
            if (control != null && control.getView() != null) control.getView().postInvalidate();
        }
    }

    public void dispose() {
        // Only drops the three references; the helpers get no dispose call of their own here.
        errorKit = null;
        hyperlinkManage = null;
        calloutManager = null;
    }
}
