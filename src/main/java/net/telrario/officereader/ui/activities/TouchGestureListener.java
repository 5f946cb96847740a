/*
 * One touch listener shared by several web-view viewers; the type byte picks which activity
 * subclass to cast to and which tap listener code to use. Each branch creates its GestureDetector
 * on the first touch, passes the event to the activity's reading chrome where that branch has one
 * and it is set, then to the detector, and returns false so the web view still handles the event.
 * The HTML branch also keeps the activity's touch-state flags current around the detector call.
 */
package net.telrario.officereader.ui.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public final class TouchGestureListener implements View.OnTouchListener {
    /**
     * Must match the runtime class of activity, since each case casts it; a mismatched value
     * throws ClassCastException on the first touch. Values 2 to 10 have their own branch and any
     * other value is treated as a text viewer.
     */
    public final byte type;
    public final BaseViewerActivity activity;
    public final WebView webView;
    /**
     * Created in whichever branch runs first and kept; since type never changes, it always belongs
     * to that branch.
     */
    public GestureDetector gestureDetector;

    public TouchGestureListener(BaseViewerActivity activity, WebView webView, byte type) {
        this.type = type;
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (type) {
            case 2:
                ViewCodeActivity codeActivity = (ViewCodeActivity) activity;
                if (gestureDetector == null) {
                    // The tap listener code differs from this listener's type (2 passes 2, 3
                    // passes 4, 4 passes 5, and so on up to 15 for the default), so the two
                    // mappings must be changed together.
                    gestureDetector = new GestureDetector(codeActivity.mContext, new TouchTapGestureListener(this, (byte) 2));
                }
                // readingChrome may be unset, so it is null-checked; when present it sees the raw
                // event before the gesture detector.
                if (codeActivity.readingChrome != null) {
                    codeActivity.readingChrome.onTouch(event);
                }
                // Don't consume the event
                gestureDetector.onTouchEvent(event);
                return false;
            case 3:
                ViewEmailEmlActivity emlActivity = (ViewEmailEmlActivity) activity;
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(emlActivity.mContext, new TouchTapGestureListener(this, (byte) 4));
                }
                if (emlActivity.readingChrome != null) {
                    emlActivity.readingChrome.onTouch(event);
                }
                gestureDetector.onTouchEvent(event);
                // Don't consume the event
                return false;
            case 4:
                ViewEmailMsgActivity emailMsgActivity = (ViewEmailMsgActivity) activity;
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(emailMsgActivity.mContext, new TouchTapGestureListener(this, (byte) 5));
                }
                if (emailMsgActivity.readingChrome != null) {
                    emailMsgActivity.readingChrome.onTouch(event);
                }
                gestureDetector.onTouchEvent(event);
                // Don't consume the event
                return false;
            case 5:
                ViewFb2Activity fb2Activity = (ViewFb2Activity) activity;
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(fb2Activity.mContext, new TouchTapGestureListener(this, (byte) 6));
                }

                // The FB2 branch has no reading chrome step; only the detector sees the event.
                gestureDetector.onTouchEvent(event);
                // Don't consume the event
                return false;
            case 6:
                ViewHtmlActivity htmlActivity = (ViewHtmlActivity) activity;
                // The display state sees every event first, before the detector is even created.
                htmlActivity.readingDisplayState.handleTouch(event);
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(htmlActivity.mContext, new TouchTapGestureListener(this, (byte) 7));
                }
                int act = event.getActionMasked();
                // A new touch sets htmlResumed and clears readyForOptions; a second pointer sets
                // readyForOptions, marking a multi-touch gesture.
                if (act == MotionEvent.ACTION_DOWN) {
                    htmlActivity.htmlResumed = true;
                    htmlActivity.readyForOptions = false;
                    htmlActivity.resetPendingState();
                } else if (act == MotionEvent.ACTION_POINTER_DOWN || event.getPointerCount() > 1) {
                    htmlActivity.readyForOptions = true;
                    htmlActivity.resetPendingState();
                }

                gestureDetector.onTouchEvent(event);
                // Flags are cleared only after the detector has processed the up or cancel, so its
                // callbacks still see the gesture's state.
                if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
                    htmlActivity.htmlResumed = false;
                    htmlActivity.readyForOptions = false;
                    htmlActivity.resetPendingState();
                }
                // Don't consume the event
                return false;
            case 7:
                ViewMarkDownActivity mdActivity = (ViewMarkDownActivity) activity;
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(mdActivity.mContext, new TouchTapGestureListener(this, (byte) 10));
                }

                // Like FB2, the markdown, MHTML and PGN branches forward the event straight to the
                // detector.
                gestureDetector.onTouchEvent(event);
                // Don't consume the event
                return false;
            case 8:
                ViewMhtmlActivity mhtmlActivity = (ViewMhtmlActivity) activity;
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(mhtmlActivity.mContext, new TouchTapGestureListener(this, (byte) 12));
                }

                gestureDetector.onTouchEvent(event);
                // Don't consume the event
                return false;
            case 9:
                ViewPgnActivity pgnActivity = (ViewPgnActivity) activity;
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(pgnActivity.mContext, new TouchTapGestureListener(this, (byte) 13));
                }

                gestureDetector.onTouchEvent(event);
                return false;
            case 10:
                ViewRtfActivity rtfActivity = (ViewRtfActivity) activity;
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(rtfActivity.mContext, new TouchTapGestureListener(this, (byte) 14));
                }
                if (rtfActivity.readingChrome != null) {
                    rtfActivity.readingChrome.onTouch(event);
                }

                gestureDetector.onTouchEvent(event);
                // Don't consume the event
                return false;
            default:
                // Any type not handled above is cast to ViewTextActivity, which also gets the
                // reading chrome step.
                ViewTextActivity txtActivity = (ViewTextActivity) activity;
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(txtActivity.mContext, new TouchTapGestureListener(this, (byte) 15));
                }
                if (txtActivity.readingChrome != null) {
                    txtActivity.readingChrome.onTouch(event);
                }

                gestureDetector.onTouchEvent(event);
                // Don't consume the event
                return false;
        }
    }
}
