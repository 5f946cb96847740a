/*
 * Holds two helpers, one reading prerequisite settings from a JSON-like object and one enforcing a
 * cap on work requests with content URI triggers. The parser maps raw integers to internal codes
 * and reports any failure by returning null. The checker counts trigger-bearing requests in a
 * continuation, then adds the count already stored in the database before comparing the sum
 * against a limit of 8.
 */
package unnamed;

import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class EnqueueUtils {
    public static dramerex.PrerequisiteConfig parsePrerequisites(ct3 jsonObject) {
        try {
            int i = dramerex.ConfigReader.getInt(jsonObject, "impression_prerequisite", 0);
            int i2 = 1;
            // Raw values 0, 1 and 2 map to codes 1, 2 and 3, and any other value falls back to 1.
            int i3 = i != 0 ? i != 1 ? i != 2 ? 1 : 3 : 2 : 1;
            int i4 = dramerex.ConfigReader.getInt(jsonObject, "click_prerequisite", 0);
            // The click setting uses the same mapping, and an unknown value leaves the default
            // code 1.
            if (i4 != 0) {
                if (i4 == 1) {
                    i2 = 2;
                } else if (i4 == 2) {
                    i2 = 3;
                }
            }
            return new dramerex.PrerequisiteConfig(i3, i2, dramerex.ConfigReader.getBoolean(jsonObject, "notification_flow_enabled", false));
        } catch (Exception e) {
            ArrayList details = CodeUtils.wrapException(e).details;
            String message = e.getMessage();
            details.add(message == null ? e.getClass().getName() : message);
            return null;
        }
    }

    public static final void checkContentUriWorkers(WorkDatabase workDatabase, CompletionSink completionSink, WorkContinuationImpl workContinuation) {
        // These calls dereference the arguments so that a null argument fails here.
        workDatabase.getClass();
        completionSink.getClass();
        Object[] objArr = new WorkContinuationImpl[1];
        objArr[0] = workContinuation;
        ArrayList arrayListOf = CollectionUtils2.arrayListOf(objArr);
        int i = 0;
        while (true) {
            // Requests are taken from the front of the working list until it is empty.
            if (!(!arrayListOf.isEmpty())) {
                break;
            }
            Iterable iterable = (Iterable) ((WorkContinuationImpl) ListHelpers.takeFirst(arrayListOf)).getWork();
            ArrayList arrayList = new ArrayList();
            Iterator it = iterable.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object next = it.next();
                if (!((Collection) ((WorkRequestEntry) next).workSpec.constraints.contentUriTriggers).isEmpty()) {
                    arrayList.add(next);
                }
            }
            int i2 = 0;
            // This counts the filtered requests one by one and stops through the overflow helper
            // if the counter turns negative.
            for (Object obj : arrayList) {
                int i3 = i2 + 1;
                if (i2 < 0) {
                    CollectionUtils2.throwCountOverflow();
                    throw null;
                }
                i2 = i3;
            }
            i += i2;
        }
        // The database is queried only when the current operation adds at least one trigger
        // request.
        if (i != 0) {
            int intValue = ((Number) TransactionRunner.runInTransaction(workDatabase.v().a, true, false, new CountQuery((byte) 16))).intValue();
            // For example, 6 already enqueued plus 3 new gives 9, which exceeds 8 and reports the
            // error.
            if (intValue + i > 8) {
                ErrorReporter2.error(CodeUtils.concatFiveParts("Too many workers with contentUriTriggers are enqueued:\ncontentUriTrigger workers limit: 8;\nalready enqueued count: ", intValue, ";\ncurrent enqueue operation count: ", i, ".\nTo address this issue you can: \n1. enqueue less workers or batch some of workers with content uri triggers together;\n2. increase limit via Configuration.Builder.setContentUriTriggerWorkersLimit;\nPlease beware that workers with content uri triggers immediately occupy slots in JobScheduler so no updates to content uris are missed."));
            }
        }
    }
}
