/*
 * Sends a WebView's finished find results to the search bar of one of eight viewer activities,
 * picked by the kind byte. For the MHTML viewer it also records the current match. The activity is
 * held as a plain Object and cast in each case, so the kind must match the activity given to the
 * constructor or the cast fails.
 */
package unnamed;

import android.webkit.WebView;

import com.ferfalk.simplesearchview.SimpleSearchView;

import net.telrario.officereader.ui.activities.ViewEmailEmlActivity;
import net.telrario.officereader.ui.activities.ViewEmailMsgActivity;
import net.telrario.officereader.ui.activities.ViewFb2Activity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewMathmlActivity;
import net.telrario.officereader.ui.activities.ViewMhtmlActivity;
import net.telrario.officereader.ui.activities.ViewRtfActivity;

/** Shows the WebView's own find results ("2 / 5") in the search bar of the viewer (kind). */
public final class FindResultListener implements WebView.FindListener {
    public final Object activity;
    public final byte kind;

    public FindResultListener(Object activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
        // Interim counts are skipped, so only the final tally reaches the search bar.
        if (!isDoneCounting) {
            return;
        }
        SimpleSearchView searchView;
        switch (kind) {
            case 2: searchView = ((ViewEmailEmlActivity) activity).binding.appbar.searchview; break;
            case 3: searchView = ((ViewEmailMsgActivity) activity).binding.appbar.searchview; break;
            case 4: searchView = ((ViewFb2Activity) activity).binding.appbar.searchview; break;
            case 5: searchView = ((ViewHtmlActivity) activity).binding.appbar.searchview; break;
            case 6: searchView = ((ViewIpynbActivity) activity).binding.appbar.searchview; break;
            case 7: searchView = ((ViewMathmlActivity) activity).binding.appbar.searchview; break;
            case 8:
                searchView = ((ViewMhtmlActivity) activity).binding.appbar.searchview;
                // The MHTML viewer steps through matches only while one is current (1-based, 0 for none).
                ((ViewMhtmlActivity) activity).searchMatchIndex = numberOfMatches == 0 ? 0 : activeMatchOrdinal + 1;
                break;
            // Any kind outside 2 to 8 is treated as the RTF viewer.
            default: searchView = ((ViewRtfActivity) activity).binding.appbar.searchview; break;
        }
        // With no matches the position is -1; otherwise the ordinal passes unchanged. For example,
        // ordinal 1 of 5 shows position 1 of 5, while the MHTML index becomes 2.
        searchView.showResultPosition(numberOfMatches == 0 ? -1 : activeMatchOrdinal, numberOfMatches);
    }
}
