package unnamed;

import androidx.work.Logger;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class ak7 {
    public static final String TAG = Logger.tagWithPrefix("WorkContinuationImpl");
    public final ArrayList allIds;
    public boolean enqueued;
    public final ArrayList ids;
    public final List requests;
    public final WorkManagerImpl workManager;

    public ak7(WorkManagerImpl workManager, List list) {
        this.workManager = workManager;
        this.requests = list;
        this.ids = new ArrayList(list.size());
        this.allIds = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            String id = ((WorkRequest) list.get(i)).getId().toString();
            id.getClass();
            this.ids.add(id);
            this.allIds.add(id);
        }
    }

    public static HashSet createIdSet(ak7 continuation) {
        continuation.getClass();
        return new HashSet();
    }
}
