package unnamed;

import android.webkit.ValueCallback;

import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Receives a viewer page's reply to a find script, tagged with the search generation (token)
 * it was sent under, so replies to an older query are dropped.
 * Kind 0: the HWP viewer handles the reply itself (handleSearchResult).
 * Kind 3: the ODS viewer; a reply such as {"count":3,"current":0} is shown as "1 / 3" in the
 * search bar, and a reply without a current match clears the count.
 */
public final class SearchResultCallback implements ValueCallback<String> {
    public final Object activity;
    public final int generation;
    public final byte kind;

    public SearchResultCallback(Object activity, int generation, byte kind) {
        this.activity = activity;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public void onReceiveValue(String value) {
        switch (kind) {
            case 0:
                ((ViewHwpActivity) activity).handleSearchResult(generation, value);
                return;
            case 3:
                showOdsResult((ViewOdsActivity) activity, value);
                return;
            default:
        }
    }

    private void showOdsResult(ViewOdsActivity ods, String value) {
        if (generation != ods.searchToken || ods.isFinishing() || ods.isDestroyed()
                || ods.binding == null || value == null || value.isEmpty() || "null".equals(value)) {
            return;
        }
        try {
            // Script replies are JSON-encoded: a stringified object arrives as a string literal
            // and is parsed a second time.
            Object parsed = new JSONTokener(value).nextValue();
            if (parsed instanceof String) {
                parsed = new JSONTokener((String) parsed).nextValue();
            }
            if (!(parsed instanceof JSONObject)) {
                return;
            }
            JSONObject result = (JSONObject) parsed;
            int count = result.optInt("count", 0);
            int current = result.optInt("current", -1);
            if (count > 0 && current >= 0) {
                ods.binding.appbar.searchview.setSearchCount((current + 1) + " / " + count);
            } else {
                ods.binding.appbar.searchview.clearSearchCount();
            }
        } catch (Exception ignored) {
            // A malformed reply leaves the search bar as it is.
        }
    }
}
