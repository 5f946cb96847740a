/*
 * Implements a Scheduler whose type byte, fixed at construction, picks one of eleven actions when
 * invoke is called. The actions are a bounded random number, AdMob interstitial success or failure
 * bookkeeping, two reflective lookups into SQLiteDatabase, fixed placeholder results, and a new
 * CancellablePipeline. An instance always runs the same branch, and any type outside 0 to 10
 * throws IllegalStateException.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import net.telrario.officereader.global.AdmobHelper;

public final class SwitchTask implements Scheduler {
    public final byte type;

    public SwitchTask(byte b) {
        this.type = b;
    }

    @Override // unnamed.Scheduler
    public final Object invoke() {
        switch (this.type) {
            case 0:
                // Adding 65536 keeps the result at or above 65536; since 2147418112 + 65536 equals
                // 2^31, any value below the bound plus 65536 stays within Integer.MAX_VALUE.
                return Integer.valueOf(RandomBase.DEFAULT.nextInt(2147418112) + 65536);
            case 1:
                // The loaded flag is set before onInterstitialLoaded and dispatchLoadResult run,
                // so code they reach that reads the flag already sees it true.
                AdmobHelper.interstitialLoaded = true;
                AdmobHelper admobHelper = AdmobHelper.INSTANCE;
                admobHelper.onInterstitialLoaded();
                AdmobHelper.dispatchLoadResult(true);
                return UnitValue.INSTANCE;
            case 2:
                // Both flags are cleared and the FAILED state recorded before false is dispatched,
                // so listeners never see a loading or loaded state alongside the failure.
                AdmobHelper.interstitialLoading.set(false);
                AdmobHelper.interstitialLoaded = false;
                AdmobHelper.updateInterstitialState$default(AdmobHelper.INSTANCE, null, AdmobHelper.InterstitialAdState.FAILED, null, 28);
                AdmobHelper.dispatchLoadResult(false);
                return UnitValue.INSTANCE;
            case 3:
                // Hidden SQLiteDatabase method, looked up reflectively; null when unavailable
                try {
                    // setAccessible lets later invoke calls reach the method even when it is not
                    // public; catching Throwable turns a missing method or a refused access change
                    // into null.
                    Method declaredMethod = SQLiteDatabase.class.getDeclaredMethod("getThreadSession", new Class[0]);
                    declaredMethod.setAccessible(true);
                    return declaredMethod;
                } catch (Throwable unused) {
                    return null;
                }
            case 4:
                // beginTransaction on the type returned by the thread session method; null when unavailable
                try {
                    // The method is searched on the return type of the Method held by
                    // CoroutineState.threadSessionMethod. It must take int,
                    // SQLiteTransactionListener, int and CancellationSignal in that order. A null
                    // Method, a null return type or any thrown error all give null.
                    Method value = (Method) CoroutineState.threadSessionMethod.getValue();
                    if (value != null) {
                        Class<?> returnType = value.getReturnType();
                        if (returnType != null) {
                            return returnType.getDeclaredMethod("beginTransaction", new Class[]{Integer.TYPE, SQLiteTransactionListener.class, Integer.TYPE, CancellationSignal.class});
                        }
                        return null;
                    }
                    return null;
                } catch (Throwable unused2) {
                    return null;
                }
            case 5:
                return UnitValue.INSTANCE;
            case 6:
                return UnitValue.INSTANCE;
            case 7: {
                ArrayList list = new ArrayList<>(0);
                // An empty list maps to null, which sends control to the MetaPatchDefaults
                // fallback; the array path applies only when elements are present.
                Collection patches = !list.isEmpty() ? list : null;
                if (patches != null) {
                    MetaPatchData[] array = (MetaPatchData[]) patches.toArray(new MetaPatchData[0]);
                    if (array != null) {
                        return array;
                    }
                }
                return MetaPatchDefaults.DEFAULT;
            }
            case 8:
                Marker2 marker2 = Marker2.INSTANCE;
                Verbosity verbosity = Verbosity.INSTANCE;
                // Each call builds a new pipeline bound to the shared Verbosity instance.
                return new CancellablePipeline(verbosity);
            case 9:
                return UnitValue.INSTANCE;
            case 10:
                return Boolean.TRUE;
            default:
                // Reached by any type above 10 or any negative byte. Callers must build instances
                // only with known types.
                throw new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for `getForegroundInfo()`");
        }
    }

    /**
     * The second argument is ignored; only the type byte is kept.
     */
    public SwitchTask(byte b, Object obj) {
        this.type = b;
    }
}
