/*
 * Keeps a list whose use depends on a byte kind: kind 1 wraps a supplied list and joins it in
 * toString, kind 3 fills it with constraint objects built from a ClientConfig, and other kinds
 * start empty. replaceAssignments and getAssignments lock on the instance, cap stored entries at
 * 128 and hand out copies. resolve treats the entries as ResolvableConstraint items and merges
 * their results.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class RolloutAssignments {
    public final byte kind;

    public final ArrayList assignments;

    /**
     * Both branches create an empty list; the kind matters only later, in toString.
     */
    public RolloutAssignments(byte kind) {
        this.kind = kind;
        switch (kind) {
            case 2:
                assignments = new ArrayList();
                return;
            default:
                assignments = new ArrayList();
        }
    }

    /**
     * The given list is stored as is, not copied, so later changes made by either side are shared.
     */
    public RolloutAssignments(ArrayList assignements) {
        this.kind = 1;
        this.assignments = assignements;
    }

    public RolloutAssignments(ClientConfig config) {
        this.kind = 3;
        config.getClass();
        String tag = LogTags.TAG;
        ClientStateHolder storage = (ClientStateHolder) config.primary;
        NetworkState networkState = (NetworkState) config.networkState;
        DeviceConditionConstraint storageCondition = new DeviceConditionConstraint(storage, (byte) 0);
        ConfigState configState = (ConfigState) config.configState;
        DeviceConditionConstraint batteryCondition = new DeviceConditionConstraint(configState, (byte) 1);
        ClientStateHolder batteryController = (ClientStateHolder) config.secondary;
        // Three device condition constraints come first, with codes 0, 1 and 4. Network checks
        // follow, one on API 28 and up and four below it, which gives 4 or 7 entries.
        ArrayList constraintTrackers = CollectionUtils2.arrayListOf(new Constraint[]{storageCondition, batteryCondition, new DeviceConditionConstraint(batteryController, (byte) 4)});
        if (Build.VERSION.SDK_INT >= 28) {

            Object systemService = ((Context) config.context).getSystemService(Context.CONNECTIVITY_SERVICE);

            // getClass throws NullPointerException if the system returns no connectivity service.
            systemService.getClass();

            ConnectivityManager cm = (ConnectivityManager) systemService;

            constraintTrackers.add(new ConnectivityConstraint(cm));
        } else {
            constraintTrackers.addAll((Collection) CollectionUtils2.listOf(new NetworkConstraint[]{new DeviceConditionConstraint(Objects.requireNonNull(networkState), (byte) 2), new DeviceConditionConstraint(networkState, (byte) 3), new NetworkNotRoamingController(networkState), new NetworkUnmeteredController(networkState)}));
        }
        this.assignments = constraintTrackers;
    }

    public final synchronized boolean replaceAssignments(List rolloutAssignments) {
        // Old entries are cleared before the cap is applied, so an empty input leaves the list
        // empty and returns false.
        this.assignments.clear();
        // With 200 entries, only indices 0 to 127 are kept, as a view of the caller's list that
        // addAll then copies.
        if (rolloutAssignments.size() > 128) {
            Log.w("FirebaseCrashlytics", "Ignored 0 entries when adding rollout assignments. Maximum allowable: 128", (Throwable) null);
            rolloutAssignments = rolloutAssignments.subList(0, 128);
        }
        return this.assignments.addAll(rolloutAssignments);
    }

    public final synchronized List getAssignments() {
        // Copied under the lock, so callers get a read-only snapshot that later replaceAssignments
        // calls do not touch.
        return Collections.unmodifiableList(new ArrayList(this.assignments));
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 1:
                return StringBuilderPool.join(", ", this.assignments);
            default:
                return super.toString();
        }
    }

    public final AssignmentResult resolve() {
        ArrayList assignments = this.assignments;
        // The list must be non-empty and hold ResolvableConstraint items; get(0) throws on an
        // empty list.
        ResolvableConstraint firstAssignment = (ResolvableConstraint) assignments.get(0);
        ResolveOptions options = null;
        // A nonzero state passes options built with code 9; a zero state passes null.
        if (firstAssignment.state != '\0') {
            options = new ResolveOptions((byte) 9);
        }

        AssignmentResult resolvedFirstAssignment = firstAssignment.resolve(options);

        // A single entry's result is returned without wrapping.
        if (assignments.size() == 1) {
            return resolvedFirstAssignment;
        } else {
            ArrayList resolvedAssignments = new ArrayList(assignments.size());
            // Only the first result is flattened. For [A, B] where A resolves to a composite of x
            // and y, the result is a composite of [x, y, B'], while later composites are added
            // whole.
            if (resolvedFirstAssignment instanceof CompositeAssignment) {
                resolvedAssignments.addAll(((CompositeAssignment) resolvedFirstAssignment).items);
            } else {
                resolvedAssignments.add(resolvedFirstAssignment);
            }

            for (int i = 1; i < assignments.size(); ++i) {
                ResolvableConstraint resolvable = (ResolvableConstraint) assignments.get(i);
                ResolveOptions itemOptions = null;
                if (resolvable.state != '\0') {
                    itemOptions = new ResolveOptions((byte) 9);
                }

                AssignmentResult resolved = resolvable.resolve(itemOptions);
                resolvedAssignments.add(resolved);
            }

            return new CompositeAssignment(resolvedAssignments);
        }
    }
}
