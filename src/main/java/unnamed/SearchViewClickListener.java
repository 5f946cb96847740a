/*
 * Handles clicks for a SimpleSearchView, choosing the behavior from the code given at
 * construction. Code 0 closes the view, 1 clears the query, 2 requests the previous match, and any
 * other code requests the next match.
 */
package unnamed;

import android.view.View;

import com.ferfalk.simplesearchview.SimpleSearchView;

public final class SearchViewClickListener implements View.OnClickListener {

	public final byte action;
	public final SimpleSearchView searchView;

	public SearchViewClickListener(SimpleSearchView searchView, byte action) {
		this.action = action;
		this.searchView = searchView;
	}

	@Override
	public final void onClick(View v) {
		switch (action) {
			case 0:
				searchView.close(true);
				break;
			case 1:
				// Resets the result count and the text, then tells the query listener if one is
				// set. In document search mode with search shown, it refocuses the field and shows
				// the keyboard so typing can continue.
				searchView.clearResultCount();
				searchView.searchEditText.setText(null);
				if (searchView.queryListener != null) {
					searchView.queryListener.onQueryTextCleared();
				}
				if (searchView.documentSearchMode && searchView.searchShown) {
					searchView.searchEditText.requestFocus();
					KeyboardUtils.showKeyboard(searchView.searchEditText);
				}
				break;
			case 2:
				if (searchView.documentSearchMode) {
					// When documentSearchMode is set and previousButton is disabled, the click is ignored and no listener is
					// called.
					if (!searchView.previousButton.isEnabled()) return;

					// Focus is cleared before the view listener runs.
					searchView.clearFocus();
				}

				if (searchView.viewListener != null) {
					searchView.viewListener.onSearchPrevClicked();
				}

				break;
			default:
				if (searchView.documentSearchMode) {
					// Same rule as the previous branch, checked against nextButton.
					if (!searchView.nextButton.isEnabled()) return;

					searchView.clearFocus();
				}

				if (searchView.viewListener != null) {
					searchView.viewListener.onSearchNextClicked();
				}

				break;
		}
	}
}
