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
		// The action code selects the handler; 3 or any unlisted code goes to the last branch.
		switch (action) {
			case 0:
				searchView.b(true);
				break;
			case 1:
				searchView.a();
				searchView.k.setText(null);
				if (searchView.T != null) {
					searchView.T.onQueryTextCleared();
				}
				if (searchView.s && searchView.g) {
					searchView.k.requestFocus();
					KeyboardUtils.showKeyboard(searchView.k);
				}
				break;
			case 2:
				if (searchView.s) {
					// When s is set and o is disabled, the click is ignored and no listener is
					// called.
					if (!searchView.o.isEnabled()) return;

					searchView.clearFocus();
				}

				if (searchView.U != null) {
					searchView.U.onSearchPrevClicked();
				}

				break;
			default:
				if (searchView.s) {
					// Same rule as the previous branch, checked against p.
					if (!searchView.p.isEnabled()) return;

					searchView.clearFocus();
				}

				if (searchView.U != null) {
					searchView.U.onSearchNextClicked();
				}

				break;
		}
	}
}
