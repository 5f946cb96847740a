package net.telrario.officereader.ui.activities;

/* Page callback of the HTML viewer: the activity whose WebView it works on. */
public class HtmlPageCallback {
    public final Object activity;

    public HtmlPageCallback(Object activity) {
        this.activity = activity;
    }
}
