/*
 * Reads optional sessions settings from the app's manifest meta-data: an enabled flag, a sampling
 * rate and a restart timeout. Each getter returns null when its key is absent. The Bundle is
 * fetched once in the constructor and read by every getter.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import kotlin.Unit;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

/**
 * Sessions settings read from the application's manifest meta-data.
 */
public final class ManifestSessionsConfig implements Result {
	private static final String EnabledKey = "firebase_sessions_enabled";
	private static final String SamplingRateKey = "firebase_sessions_sampling_rate";
	private static final String SessionRestartTimeoutKey = "firebase_sessions_sessions_restart_timeout";

	public final Bundle metaData;

	public ManifestSessionsConfig(Context context) {
		try {
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// A missing meta-data Bundle becomes Bundle.EMPTY, so the getters need no null check.
			this.metaData = metaData == null ? Bundle.EMPTY : metaData;
		} catch (Throwable e) {
			// Any failure, including the checked NameNotFoundException, is rethrown unchecked.
			throw rethrow(e);
		}
	}

	@Override
	public final Boolean sessionsEnabled() {
		if (metaData.containsKey(EnabledKey)) {
			return metaData.getBoolean(EnabledKey);
		}
		return null;
	}

	@Override
	public final Double samplingRate() {
		if (metaData.containsKey(SamplingRateKey)) {
			return metaData.getDouble(SamplingRateKey);
		}
		return null;
	}

	@Override
	public final TimeoutDuration restartTimeout() {
		if (metaData.containsKey(SessionRestartTimeoutKey)) {
			// The stored int counts seconds, so 1800 becomes a 30-minute duration.
			long timeout = DurationKt.toDuration(metaData.getInt(SessionRestartTimeoutKey), DurationUnit.SECONDS);
			return new TimeoutDuration(timeout);
		}
		return null;
	}

	@Override
	public final Object ignoreUpdate(SuspendContinuation continuation) {
		// Completes at once without doing anything.
		return Unit.INSTANCE;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
