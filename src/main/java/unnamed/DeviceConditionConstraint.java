/*
 * A job constraint whose conditionType byte selects a network condition (types 2 and 3) or a
 * battery, charging or storage flag (1, 0 and any other value). The same byte drives its priority,
 * its check of a tracked value and its check of a job's requested constraints.
 */
package unnamed;

public final class DeviceConditionConstraint extends ConstraintBase {
	public final byte conditionType;
    
	public DeviceConditionConstraint(ClientStateHolder clientStateHolder, byte conditionType) {
		super(clientStateHolder);
		this.conditionType = conditionType;
	}

	@Override
	public final int getPriority() {
		switch (this.conditionType) {
			case 3:
			case 2:
				return 7;
	
			case 1:
				return 5;

			case 0:
				return 6;

			default:
				return 9;
		}
	}

	@Override
	public final boolean isNotSatisfied(Object trackedValue) {
		switch (this.conditionType) {
			case 3:
				NetworkStatus state = (NetworkStatus) trackedValue;
				return !state.connected || state.metered || state.blocked;

			case 2:
				NetworkStatus state2 = (NetworkStatus) trackedValue;
				return state2.blocked || !state2.connected || !state2.validated;

			// The non-network types need a non-null Boolean, since unboxing null throws
			// NullPointerException.
			case 1:
				return !(Boolean) trackedValue;

			case 0:
				return !(Boolean) trackedValue;

			default:
				return !(Boolean) trackedValue;
		}
	}

	@Override
	public final boolean isSatisfied(JobSpec jobStartParams) {
		switch (this.conditionType) {
			case 3:
				return jobStartParams.constraints.networkType == NetworkKind.UNMETERED;

			case 2:
				return jobStartParams.constraints.networkType == NetworkKind.CONNECTED;

			case 1:
				return jobStartParams.constraints.requiresBatteryNotLow;

			case 0:
				return jobStartParams.constraints.requiresCharging;

			default:
				return jobStartParams.constraints.requiresStorageNotLow;
		}
	}
}
