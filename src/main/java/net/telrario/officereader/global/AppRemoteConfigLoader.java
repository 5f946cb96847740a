/*
 * Fetches remote settings from the Firestore document app/config and saves them into
 * OptionService. loadConfig is the entry point. It asks OptionService whether a refresh is due
 * and, if so, schedules the fetch one second later on the main thread. The result arrives
 * asynchronously, and a failed request or failed read is only logged.
 */
package net.telrario.officereader.global;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import com.ralderen.utils.LogUtil;
import net.telrario.officereader.services.OptionService;

public class AppRemoteConfigLoader {

    private static void fetchConfig(Context context) {
        fetchAndSaveConfig(context);
    }

    private static void fetchAndSaveConfig(@NonNull Context context) {
        FirebaseFirestore.getInstance().collection("app").document("config")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            try {
                                DocumentSnapshot document = task.getResult();

                                // getLong and getBoolean return boxed values, so a missing field
                                // unboxes null and throws; the catch below logs it. Since all
                                // three reads happen before any setter, nothing is saved in that
                                // case.
                                long minVersion = document.getLong("min_version");
                                long adInterval = document.getLong("ad_interval_hours");
                                boolean isConvert = document.getBoolean("feature_convert_support");

                                LogUtil.info("-----------------------------");
                                LogUtil.info("min version: " + minVersion);
                                LogUtil.info("ad interval: " + adInterval);
                                LogUtil.info("support convert: " + isConvert);
                                LogUtil.info("-----------------------------");

                                OptionService optionService = OptionService.newInstance(context);

                                optionService.setMinVersion(minVersion);
                                optionService.setAdInterval(adInterval);
                                optionService.setSupportConvertFeature(isConvert);

                                // Stamped after the three values, so a fetch that fails to read
                                // leaves the previous timestamp unchanged.
                                optionService.setConfigTimeStamp(System.currentTimeMillis());
                            } catch (Exception e) {
                                LogUtil.logException(e);
                            }
                        } else {
                            LogUtil.error("get failed with ", task.getException());
                        }
                    }
                });
    }

    /**
     * The context is held by the posted runnable and by the Firestore listener, so it must stay
     * usable beyond the one-second delay.
     */
    public static void loadConfig(@NonNull Context context) {
        if (! OptionService.newInstance(context).shouldUpdateConfig()) {
            return;
        }

        new Handler(Looper.getMainLooper()).postDelayed(() -> fetchConfig(context), 1000);

    }

}
