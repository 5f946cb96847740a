/* What a legacy (BIFF) conditional-format formula is read against. */
package unnamed;

public final class FormulaContext {
}
