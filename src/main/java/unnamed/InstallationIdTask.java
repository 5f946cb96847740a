/*
 * Runnable that either starts registration on an InstallationManager or, for kinds other than 0
 * and 1, brings the stored installation entry up to date. That path reads the entry under the
 * static LOCK and a ProcessLock, then calls the server with neither lock held. It writes the
 * result back under the same two locks, caches the id and finally reports success or failure to
 * the owner.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Iterator;

public final class InstallationIdTask implements Runnable {
    public final byte kind;
    public final InstallationManager owner;

    public InstallationIdTask(InstallationManager owner, byte type) {
        this.kind = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        InstallationManager owner = this.owner;
        switch (kind) {
            case 0:
                owner.runRegistration();
                return;
            case 1:
                owner.runRegistration();
                return;
            default:
                // The ProcessLock is taken from the app context and released in finally even if
                // the read throws; when acquire returns null, only the static lock guards the
                // read.
                Object lock = InstallationManager.LOCK;
                InstallationEntry previous;
                synchronized (lock) {
                    AppHandle app = owner.app;
                    app.checkNotDeleted();
                    ProcessLock processLock = ProcessLock.acquire(app.context);
                    try {
                        previous = owner.store.read();
                    } finally {
                        if (processLock != null) {
                            processLock.release();
                        }
                    }
                }
                InstallationEntry updated;
                try {
                    // Status 5 or 3 goes to registerWithServer; otherwise the validator decides
                    // whether a token refresh is due. If no refresh is due, the task ends without
                    // writing or notifying.
                    if (previous.status == 5 || previous.status == 3) {
                        updated = owner.registerWithServer(previous);
                    } else if (owner.validator.shouldRefresh(previous)) {
                        updated = owner.refreshToken(previous);
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    // the server calls may throw InstallationException without declaring it
                    if (!(e instanceof InstallationException)) {
                        throw e;
                    }
                    // Only InstallationException is reported to the owner as a failure; any other
                    // exception propagates out of run.
                    owner.notifyFailure(e);
                    return;
                }
                synchronized (lock) {
                    AppHandle app = owner.app;
                    app.checkNotDeleted();
                    ProcessLock processLock = ProcessLock.acquire(app.context);
                    try {
                        owner.store.write(updated);
                    } finally {
                        if (processLock != null) {
                            processLock.release();
                        }
                    }
                }
                // The id counts as changed when the updated entry has status 4 and a non-empty id,
                // and the previous entry had a different id or a status other than 4. For example,
                // previous (4, "a") and updated (4, "b") give true, while equal ids with both
                // entries at status 4 give false.
                boolean idChanged = false;
                synchronized (owner) {
                    String str = updated.id;
                    if (updated.status == 4 && !TextUtils.isEmpty(str)) {
                        if (!TextUtils.equals(previous.id, str) || previous.status != 4) {
                            idChanged = true;
                        }
                    }
                    if (idChanged) {
                        Iterator it = owner.idListeners.iterator();
                        if (it.hasNext()) {
                            if (it.next() == null) {
                                throw new NullPointerException();
                            }
                            throw new ClassCastException();
                        }
                    }
                }
                if (updated.status == 4) {
                    String str2 = updated.id;
                    synchronized (owner) {
                        owner.cachedId = str2;
                    }
                }
                // Status 5 is reported as an InstallationException and status 1 or 2 as an
                // IOException asking for a retry; any other status, including 4, is reported as
                // success with the updated entry.
                int status = updated.status;
                if (status == 5) {
                    owner.notifyFailure(new InstallationException((byte) 1));
                } else if (status == 2 || status == 1) {
                    owner.notifyFailure(new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request."));
                } else {
                    owner.notifySuccess(updated);
                }
        }
    }
}
