/*
 * Gathers signals from every SignalSource in the sdk's set into a fresh map, merges that map into
 * params, passes params to sdk.a_3, and then stores the context, view and activity in params. With
 * schemeId 0 each source also reads the context and view; any other value calls collectSignals
 * instead.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Set;

public final class SdkActionTask implements Runnable {
	public final dramerex.sn3 sdk;
	public final HashMap params;
	public final Context context;
	public final View view;
	public final Activity activity;
	public final String name;
	public final byte schemeId;

	public SdkActionTask(dramerex.sn3 sdk, HashMap params, Context context, View view, Activity activity, String name, byte schemeId) {
		this.schemeId = schemeId;
		this.sdk = sdk;
		this.params = params;
		this.context = context;
		this.view = view;
		this.activity = activity;
		this.name = name;
	}
	@Override
	public final void run() {
		switch (this.schemeId) {
			case 0: {
				dramerex.ov3 sources = this.sdk.g;
				HashMap collected = new HashMap();
	
				// The Set cast is unchecked, so every element of sources.a must be a SignalSource
				// or the loop throws ClassCastException.
				for (SignalSource source : (Set<SignalSource>) sources.a) {
					source.collectViewSignals(collected, this.context, this.view);
				}
	
				// putAll lets collected values replace params entries that have the same keys.
				this.params.putAll(collected);
				this.sdk.a_3(this.params);
				this.params.put("", "");
				// These entries are added after a_3 runs, so that call sees them only if params
				// already held them.
				this.params.put("ctx", this.context);
				this.params.put("view", this.view);
				this.params.put("act", this.activity);
				this.params.put("", this.name);
				return;
			}
			default: {
				dramerex.ov3 sources = this.sdk.g;
				HashMap collected = new HashMap();
	
				for (SignalSource source : (Set<SignalSource>) sources.a) {
					source.collectSignals(collected);
				}
	
				this.params.putAll(collected);
				this.sdk.a_3(this.params);
				this.params.put("", "");
				this.params.put("ctx", this.context);
				this.params.put("view", this.view);
				this.params.put("act", this.activity);
				this.params.put("", this.name);
				return;
			}
		}
	}
}
