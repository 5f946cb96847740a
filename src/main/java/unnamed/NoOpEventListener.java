/*
 * Analytics listener whose getId always returns 0.
 */
package unnamed;

import android.os.Bundle;

public final class NoOpEventListener extends AnalyticsListener {

	@Override
	public final int getId() {
		return 0;
	}

	@Override
	public final void onEvent(String name,
						 String str2,
						 Bundle bundle,
						 long l) {
		throw null;
	}
}
