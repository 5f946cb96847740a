/*
 * Reports a rejected VML measurement as a NumberFormatException, so handlers that already catch
 * number-parse failures catch it too. find recovers the structured detail from up to 32 levels of
 * causes. The constructor normalises every input: a null property becomes UNKNOWN and a null
 * reason becomes MALFORMED. Non-finite numbers become NaN and a component outside 0..1 becomes -1,
 * so the getters always return a usable value.
 */
package net.telrario.office.util;

public final class VmlGeometryException extends NumberFormatException {

    public enum Property {
        POINT_COORDINATE,
        POLYGON_COORDINATE_SIZE,
        GEOMETRY_RATIO,
        PIXEL_POSITION,
        PIXEL_DIMENSION,
        POSITION_SUM,
        UNKNOWN
    }

    public enum Reason {
        MISSING,
        MALFORMED,
        NON_FINITE,
        ZERO_DIVISOR,
        OUT_OF_RANGE
    }

    private final Property property;
    private final Reason reason;
    private final double observed;
    private final double denominator;
    private final int component;

    public VmlGeometryException(Property property, Reason reason) {
        this(property, reason, Double.NaN, Double.NaN, -1);
    }

    public VmlGeometryException(
            Property property,
            Reason reason,
            double observed,
            double denominator,
            int component) {
        super("Invalid VML measurement");
        // initCause(null) fixes the cause as none; Throwable rejects any later initCause call with
        // IllegalStateException, so no cause can be attached afterwards.
        initCause(null);
        this.property = property == null ? Property.UNKNOWN : property;
        this.reason = reason == null ? Reason.MALFORMED : reason;
        this.observed = Double.isFinite(observed) ? observed : Double.NaN;
        this.denominator = Double.isFinite(denominator) ? denominator : Double.NaN;
        // Example: component 1 is kept, while 2 or -3 become -1; the two-argument constructor
        // stores NaN, NaN and -1 to mark the values as unknown.
        this.component = component >= 0 && component < 2 ? component : -1;
    }

    /**
     * Returns the first VmlGeometryException among the throwable and its first 32 causes, or null.
     */
    public static VmlGeometryException find(Throwable throwable) {
        for (int depth = 0; throwable != null && depth < 32; depth++) {
            if (throwable instanceof VmlGeometryException) {
                return (VmlGeometryException) throwable;
            }
            throwable = throwable.getCause();
        }
        return null;
    }

    public Property getProperty() {
        return property;
    }

    public Reason getReason() {
        return reason;
    }

    public double getObserved() {
        return observed;
    }

    public double getDenominator() {
        return denominator;
    }

    public int getComponent() {
        return component;
    }
}
