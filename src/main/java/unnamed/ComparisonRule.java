/*
 * Decides whether a cell's numeric value satisfies a comparison rule built from an operator name
 * and one or two value sources. Kind 0 compares the values of the two sources with each other
 * through ConditionalFormatParser.compareNumbers. Any other kind compares the passed value with the left limit and, for
 * range operators, with the right limit too. The result is a nullable Boolean. Null means the rule
 * could not be decided, because a needed source gave no value or the operator name is not
 * recognised.
 */
package unnamed;

public class ComparisonRule {
    /**
     * Selects the evaluation mode: 0 compares the two sources with each other, and every other
     * value compares the evaluated value with them.
     */
    public final byte kind;
    public final ConditionalOperand left;
    public final ConditionalOperand right;
    public final String operator;

    public ComparisonRule(ConditionalOperand left, ConditionalOperand right, String operator, byte kind) {
        this.left = left;
        this.right = right;
        this.operator = operator;
        this.kind = kind;
    }

    public final Boolean evaluate(double value, int row, int column, ValueLookup context) {
        Boolean matched = null;
        String operator = this.operator;
        ConditionalOperand right = this.right;
        ConditionalOperand left = this.left;
        switch (kind) {
            case 0:
                Double cellValue = left.resolve(row, column, context);
                Double secondaryLimit = right.resolve(row, column, context);
                // If either source yields null, matched stays null, so the caller gets an
                // undecided result rather than false.
                if (cellValue != null && secondaryLimit != null) {
                    matched = ConditionalFormatParser.compareNumbers(operator, (double)cellValue, (double) secondaryLimit);
                }
                return matched;
            default:
                Double primaryLimit = left.resolve(row, column, context);
                // The right source is optional here, because the single-limit operators work
                // without it.
                Double secondaryLimitObject = right == null ? null : right.resolve(row, column, context);
                // A right source that exists but yields null also leaves the rule undecided.
                if (primaryLimit == null || (right != null && secondaryLimitObject == null)) {
                    return matched;
                } else {
                    int operatorIndex = -1;
                    // Maps the operator name to an index. An unrecognised name keeps -1, which no
                    // case below handles, so the result stays null.
                    switch (operator) {
                        case "lessThanOrEqual":
                            operatorIndex = 0;
                            break;
                        case "notBetween":
                            operatorIndex = 1;
                            break;
                        case "greaterThanOrEqual":
                            operatorIndex = 2;
                            break;
                        case "between":
                            operatorIndex = 3;
                            break;
                        case "equal":
                            operatorIndex = 4;
                            break;
                        case "greaterThan":
                            operatorIndex = 5;
                            break;
                        case "notEqual":
                            operatorIndex = 6;
                            break;
                        case "lessThan":
                            operatorIndex = 7;
                            break;
                        default:
                            break;
                    }
                    switch (operatorIndex) {
                        case 0:
                            matched = value <= primaryLimit;
                            break;
                        case 1:
                            // The limits are inclusive bounds of the excluded range. With limits
                            // 10 and 20, the values 5 and 25 give true, while 10 and 15 give
                            // false. Without a right limit the result is false.
                            matched = secondaryLimitObject != null && (value < primaryLimit || value > secondaryLimitObject);
                            break;
                        case 2:
                            matched = value >= primaryLimit;
                            break;
                        case 3:
                            // This is an inclusive range test: with limits 10 and 20, the values
                            // 15 and 20 give true and 21 gives false. Without a right limit the
                            // result is false.
                            matched = secondaryLimitObject != null && value >= primaryLimit && value <= secondaryLimitObject;
                            break;
                        case 4:
                            // primaryLimit unboxes to double, so this is a numeric comparison, not
                            // a reference check.
                            matched = value == primaryLimit;
                            break;
                        case 5:
                            matched = value > primaryLimit;
                            break;
                        case 6:
                            matched = value != primaryLimit;
                            break;
                        case 7:
                            matched = value < primaryLimit;
                            break;
                    }
                    return matched;
                }
        }
    }
}
