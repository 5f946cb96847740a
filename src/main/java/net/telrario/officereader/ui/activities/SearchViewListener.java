/*
 * Forwards the six search bar events (shown and closed, each with an animation variant, plus
 * previous and next) to one delegate. The constructor that built the object picks that delegate.
 * Each constructor takes one viewer activity and builds the matching handler around it. The
 * delegate field is final, so every later event reaches that same handler.
 */
package net.telrario.officereader.ui.activities;

import unnamed.ViewCloudFilesSearchListener;

/**
 * The search bar listener of the CSV, code, HWP, office and cloud viewers: it hands each event to
 * that viewer's own search listener.
 */
public final class SearchViewListener implements unnamed.SearchViewListener {
    /**
     * Assigned exactly once by whichever constructor ran, always to a newly created object, so the
     * overrides below never see it null.
     */
    public final unnamed.SearchViewListener delegate;

    public SearchViewListener(ViewCsvActivity activity) {
        this.delegate = new CsvSearchListener(activity);
    }

    public SearchViewListener(ViewOfficeActivity activity) {
        this.delegate = new OfficeSearchListener(activity);
    }

    public SearchViewListener(ViewHwpActivity activity) {
        this.delegate = new HwpSearchViewListener(activity);
    }

    public SearchViewListener(ViewCodeActivity activity) {
        // The code viewer's callback is not stored as the delegate itself; an anonymous adapter
        // forwards each of the six events to the method of the same name.
        ViewCodeSearchCallback callback = new ViewCodeSearchCallback(activity);
        this.delegate = new unnamed.SearchViewListener() {
            @Override public void onSearchViewShownAnimation() { callback.onSearchViewShownAnimation(); }
            @Override public void onSearchViewShown() { callback.onSearchViewShown(); }
            @Override public void onSearchViewClosedAnimation() { callback.onSearchViewClosedAnimation(); }
            @Override public void onSearchViewClosed() { callback.onSearchViewClosed(); }
            @Override public void onSearchPrevClicked() { callback.onSearchPrevClicked(); }
            @Override public void onSearchNextClicked() { callback.onSearchNextClicked(); }
        };
    }

    public SearchViewListener(ViewCloudFilesActivity activity) {
        // The same adapter pattern as the code viewer: the anonymous class captures the callback,
        // which therefore lives as long as this listener.
        ViewCloudFilesSearchListener callback = new ViewCloudFilesSearchListener(activity);
        this.delegate = new unnamed.SearchViewListener() {
            @Override public void onSearchViewShownAnimation() { callback.onSearchViewShownAnimation(); }
            @Override public void onSearchViewShown() { callback.onSearchViewShown(); }
            @Override public void onSearchViewClosedAnimation() { callback.onSearchViewClosedAnimation(); }
            @Override public void onSearchViewClosed() { callback.onSearchViewClosed(); }
            @Override public void onSearchPrevClicked() { callback.onSearchPrevClicked(); }
            @Override public void onSearchNextClicked() { callback.onSearchNextClicked(); }
        };
    }

    @Override
    public void onSearchViewShownAnimation() {
        delegate.onSearchViewShownAnimation();
    }

    @Override
    public void onSearchViewShown() {
        delegate.onSearchViewShown();
    }

    @Override
    public void onSearchViewClosedAnimation() {
        delegate.onSearchViewClosedAnimation();
    }

    @Override
    public void onSearchViewClosed() {
        delegate.onSearchViewClosed();
    }

    @Override
    public void onSearchPrevClicked() {
        delegate.onSearchPrevClicked();
    }

    @Override
    public void onSearchNextClicked() {
        // Like the other five overrides, this adds no logic; what "next" does is decided entirely
        // by the delegate.
        delegate.onSearchNextClicked();
    }
}
