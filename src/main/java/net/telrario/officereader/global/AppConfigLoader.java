/*
 * Fetches the app/config Firestore document ten seconds after loadConfig is called, but only when
 * OptionService reports the config is due. It then stores the min_version and ad_interval_hours
 * values and the fetch time through OptionService.
 */
package net.telrario.officereader.global;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.ralderen.utils.Logger;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import net.telrario.officereader.services.OptionService;

public class AppConfigLoader {

    private static void fetchConfig(@NonNull final Context context) {

        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("app").document("config")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                        if (task.isSuccessful()) {
                            try {
                                DocumentSnapshot document = task.getResult();
                                // getLong returns a boxed Long, so a missing field gives null.
                                // Unboxing that null throws into the catch below before any setter
                                // runs, so neither value is stored.
                                long latestAppVersionCode = document.getLong("min_version");
                                long newAdInterval = document.getLong("ad_interval_hours");

                                OptionService serviceInstance = OptionService.newInstance(context);
                                serviceInstance.setAdInterval(newAdInterval);
                                serviceInstance.setMinVersion(latestAppVersionCode);
                                serviceInstance.setConfigTimeStamp(System.currentTimeMillis());

                                Logger.info("min version: " + latestAppVersionCode);
                                Logger.info("ad interval: " + newAdInterval);

                            } catch (Exception e) {
                                Logger.exception(e);
                            }

                        } else {
                            Logger.error("get failed with ", task.getException());
                        }
                    }
                });
    }

    public static void loadConfig(@NonNull final Context context) {

        // Skips both the delay and the fetch when OptionService reports that no update is needed.
        if (!OptionService.newInstance(context).shouldUpdateConfig()) {
            return;
        }

        final Handler handler = new Handler();
        // The no-argument Handler binds to the calling thread's Looper, so loadConfig must run on
        // a thread that has one, such as the main thread. 10000 ms is the ten-second delay before
        // the fetch.
        handler.postDelayed(() -> fetchConfig(context), 10000);
    }


}
