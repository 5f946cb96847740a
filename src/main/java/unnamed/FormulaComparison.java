/* A formula condition (operand, operand, comparison operator) read from a legacy (BIFF) conditional-format record. */
package unnamed;

public final class FormulaComparison extends ComparisonRule {
    public final FormulaContext context;

    public FormulaComparison(FormulaContext context, ConditionalOperand left, ConditionalOperand right, String operator) {
        super(left, right, operator, (byte) 0);
        this.context = context;
    }
}
