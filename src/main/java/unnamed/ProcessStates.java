/*
 * Holds five static NamedMarker constants, created once at class load, all with byte 10 and
 * differing only in name; the abstract class has no instance state.
 */
package unnamed;

public abstract class ProcessStates {
    public static final NamedMarker stateReg = new NamedMarker("STATE_REG", (byte)10);
    public static final NamedMarker stateCompleted = new NamedMarker("STATE_COMPLETED", (byte)10);
    public static final NamedMarker stateCancelled = new NamedMarker("STATE_CANCELLED", (byte)10);
    public static final NamedMarker noResult = new NamedMarker("NO_RESULT", (byte)10);
    public static final NamedMarker paramClause0 = new NamedMarker("PARAM_CLAUSE_0", (byte)10);
}
