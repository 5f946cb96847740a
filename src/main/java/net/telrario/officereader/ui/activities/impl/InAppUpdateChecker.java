/*
 * Builds an update prompt only when OptionService says an update is forced, and otherwise returns
 * null. It shares one UpdateManager held in ManagerFactory.instance, creating it under a class
 * lock on first use, and reads the current UpdateInfo from that manager. It then sets up an
 * UpdateSnackbar with the downloaded message and a restart action, and starts a check only when
 * the snackbar is attached and no check or install is under way.
 */
package net.telrario.officereader.ui.activities.impl;

import android.content.Context;

import com.google.android.material.snackbar.SnackbarContentLayout;

import net.telrario.officereader.R;
import net.telrario.officereader.services.OptionService;

import unnamed.ActionClickListener;
import unnamed.ActionView;
import unnamed.ContextModule;
import unnamed.HostActivity;
import unnamed.ManagerFactory;
import unnamed.UpdateInfo;
import unnamed.UpdateManager;
import unnamed.UpdateSnackbar;

public class InAppUpdateChecker {

    public static final int UPDATE_REQUEST_CODE = 2020;
    
    public static UpdateSnackbar check(HostActivity activity) {
        OptionService optionService = new OptionService(activity);
        if (!optionService.shouldUpdateForce()) {
            return null;
        }

        Context applicationContext = activity.getApplicationContext();
        UpdateManager updateManager;
        // Lazily create the shared update manager.
        synchronized (ManagerFactory.class) {
            updateManager = ManagerFactory.instance;
            if (updateManager == null) {
                Context appContext = applicationContext.getApplicationContext();
                // Prefers the application context's own application context and falls back to the
                // given one when that is null.
                Context context = appContext != null ? appContext : applicationContext;
                ContextModule module = new ContextModule(context, (byte) 4);
                updateManager = ManagerFactory.instance = new UpdateManager(module);
            }
        }
        UpdateInfo info = updateManager.provider.get();

        UpdateSnackbar snackbar = new UpdateSnackbar(activity, info);
        snackbar.snackbarEnabled = true;
        snackbar.updateMode = 1;
        String message = snackbar.snackbarMessage = activity.getString(R.string.msg_update_downloaded);
        ActionView messageBar = snackbar.bar;
        // Text is stored on the snackbar in every case, but it is pushed into the message view
        // only when a bar already exists.
        if (messageBar != null) {
            ((SnackbarContentLayout) messageBar.view.getChildAt(0)).getMessageView().setText(message);
        }
        String action = snackbar.snackbarAction = activity.getString(R.string.lbl_restart);
        ActionView actionBar = snackbar.bar;
        if (actionBar != null) {
            actionBar.setAction(action, new ActionClickListener(snackbar, (byte) 0));
        }
        // Does not start a second check while one is running or an install is in progress. The
        // snackbar is returned either way.
        if (snackbar.isAttached() && !snackbar.checking && !snackbar.installing) {
            snackbar.pending = true;
            snackbar.silent = false;
            snackbar.checkUpdate();
        }

        return snackbar;
    }
}
