/*
 * Answers whether one of fifteen viewer activities, chosen by kind, is currently ready for
 * interaction. Kinds 0 to 13 each cast the activity to one specific viewer type, and any other
 * value treats it as the UDF viewer, so a kind that does not match the activity throws
 * ClassCastException. Every branch requires a readiness flag and no active text selection. All but
 * the comic branch also require the search view to be closed.
 */
package net.telrario.officereader.ui.activities;

import java.util.function.BooleanSupplier;

public final class ViewerStateCondition implements BooleanSupplier {
    public final BaseViewerActivity activity;
    public final byte kind;

    public ViewerStateCondition(BaseViewerActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean getAsBoolean() {
        switch (kind) {
            case 0:
                return ((ViewCodeActivity)activity).readingOptionsReady && !((ViewCodeActivity)activity).isTextSelected && !((ViewCodeActivity)activity).binding.appbar.searchview.isSearchOpen;
            case 1:
                // The comic viewer ignores search, but it also requires readingMode 1 and a scroll
                // handle that is absent or not being dragged. For example, it returns false while
                // the handle is being dragged.
                ViewComicActivity comic = (ViewComicActivity)activity;
                return comic.isActiveForInteraction()
                        && comic.documentReady
                        && !comic.isTextSelected
                        && (comic.scrollHandle == null || !comic.scrollHandle.isDragging())
                        && comic.readingMode == 1;
            case 2:
                return ((ViewEmailEmlActivity)activity).readingOptionsReady && !((ViewEmailEmlActivity)activity).isTextSelected && !((ViewEmailEmlActivity)activity).binding.appbar.searchview.isSearchOpen;
            case 3:
                return ((ViewEmailMsgActivity)activity).displayOptionsReady && !((ViewEmailMsgActivity)activity).isTextSelected && !((ViewEmailMsgActivity)activity).binding.appbar.searchview.isSearchOpen;
            case 4:
                ViewFb2Activity fb2 = (ViewFb2Activity)activity;
                // Unlike the comic case, the fb2 case reads scrollHandle without a null check, so
                // scrollHandle must already be set. The case also returns false while
                // loadInProgress is true.
                return fb2.isViewerActive()
                        && fb2.contentReady
                        && !fb2.loadInProgress
                        && !fb2.scrollHandle.isDragging()
                        && !fb2.isTextSelected
                        && !fb2.binding.appbar.searchview.isSearchOpen;
            case 5:
                return ((ViewIpynbActivity)activity).footerEnabled
                        && ((ViewIpynbActivity)activity).isViewerReady()
                        && !((ViewIpynbActivity)activity).isTextSelected
                        && !((ViewIpynbActivity)activity).binding.appbar.searchview.isSearchOpen;
            case 6:
                return ((ViewJtdActivity)activity).documentReady && !((ViewJtdActivity)activity).isTextSelected && !((ViewJtdActivity)activity).binding.appbar.searchview.isSearchOpen;
            case 7:
                return ((ViewMarkDownActivity)activity).isUiInteractive()
                        && ((ViewMarkDownActivity)activity).readingOptionsReady
                        && !((ViewMarkDownActivity)activity).isTextSelected
                        && !((ViewMarkDownActivity)activity).binding.appbar.searchview.isSearchOpen;
            case 8:
                return ((ViewMathmlActivity)activity).readingOptionsReady
                        && ((ViewMathmlActivity)activity).isInteractive()
                        && !((ViewMathmlActivity)activity).isTextSelected
                        && !((ViewMathmlActivity)activity).binding.appbar.searchview.isSearchOpen;
            case 9:
                return ((ViewMhtmlActivity)activity).readingOptionsReady
                        && ((ViewMhtmlActivity)activity).isInteractable()
                        && !((ViewMhtmlActivity)activity).isTextSelected
                        && !((ViewMhtmlActivity)activity).binding.appbar.searchview.isSearchOpen;
            case 10:
                ViewOdfActivity odf = (ViewOdfActivity)activity;
                // ODF needs its reading options both applied and not pending, so a reapplication
                // in progress returns false even after the first apply.
                return odf.readingOptionsApplied
                        && !odf.readingOptionsPending
                        && !odf.isTextSelected
                        && !odf.binding.appbar.searchview.isSearchOpen;
            case 11:
                return ((ViewPgnActivity)activity).readingOptionsReady
                        && ((ViewPgnActivity)activity).isViewerReady()
                        && !((ViewPgnActivity)activity).isTextSelected
                        && !((ViewPgnActivity)activity).binding.appbar.searchview.isSearchOpen;
            case 12:
                return ((ViewRtfActivity)activity).ready && !((ViewRtfActivity)activity).isTextSelected && !((ViewRtfActivity)activity).binding.appbar.searchview.isSearchOpen;
            case 13:
                return ((ViewTextActivity)activity).readingOptionsReady && !((ViewTextActivity)activity).isTextSelected && !((ViewTextActivity)activity).binding.appbar.searchview.isSearchOpen;
            // Any kind outside 0 to 13, including negative bytes, lands here and is cast to
            // ViewUdfActivity. conversionDisabled being true also returns false.
            default:
                return ((ViewUdfActivity)activity).contentReady && !((ViewUdfActivity)activity).conversionDisabled && !((ViewUdfActivity)activity).isTextSelected && !((ViewUdfActivity)activity).binding.appbar.searchview.isSearchOpen;
        }
    }
}
