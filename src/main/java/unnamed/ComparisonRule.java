/*
 * Condition of a conditional-format rule. Kind 1 compares the cell's own value by an OOXML
 * operator name (greaterThan, between …) with one or two operands; kind 0 compares two operands
 * with a formula operator (>, >=, <, <=, =, <>).
 */
package unnamed;

public class ComparisonRule {
    public final ConditionalOperand left;
    public final ConditionalOperand right;
    public final String operator;
    public final byte kind;

    public ComparisonRule(ConditionalOperand left, ConditionalOperand right, String operator, byte kind) {
        this.left = left;
        this.right = right;
        this.operator = operator;
        this.kind = kind;
    }

    /** True or false for the cell, or null when an operand has no number. */
    public final Boolean evaluate(Double cellValue, int row, int column, ValueLookup source) {
        Double a = left == null ? null : left.resolve(row, column, source);
        if (a == null) return null;
        if (kind == 0) {
            Double b = right == null ? null : right.resolve(row, column, source);
            if (b == null) return null;
            return compare(operator, a, b);
        }
        if (cellValue == null) return null;
        double v = cellValue;
        switch (operator) {
            case "between":
            case "notBetween": {
                Double b = right == null ? null : right.resolve(row, column, source);
                if (b == null) return null;
                double low = Math.min(a, b);
                double high = Math.max(a, b);
                boolean inside = v >= low && v <= high;
                return "between".equals(operator) == inside;
            }
            case "greaterThan":
                return v > a;
            case "greaterThanOrEqual":
                return v >= a;
            case "lessThan":
                return v < a;
            case "lessThanOrEqual":
                return v <= a;
            case "equal":
                return v == a;
            case "notEqual":
                return v != a;
            default:
                return null;
        }
    }

    public static Boolean compare(String operator, double a, double b) {
        switch (operator) {
            case ">":
                return a > b;
            case ">=":
                return a >= b;
            case "<":
                return a < b;
            case "<=":
                return a <= b;
            case "=":
                return a == b;
            case "<>":
                return a != b;
            default:
                return null;
        }
    }
}
