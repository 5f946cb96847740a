package unnamed;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Orders {@link JsValueType} values after all other values. Other values are ordered by the
 * numeric result of the comparison function, or by their string values when no function is set.
 */
public final class TypeAwareComparator implements Comparator {
    public final CompareFunction scorer;
    public final EvaluationContext context;

    public TypeAwareComparator(CompareFunction scorer, EvaluationContext context) {
        this.scorer = scorer;
        this.context = context;
    }

    @Override
    public final int compare(Object first, Object second) {
        JsValue value1 = (JsValue) first;
        JsValue value2 = (JsValue) second;
        if (value1 instanceof JsValueType) {
            if (value2 instanceof JsValueType) {
                return 0;
            } else {
                return 1;
            }
        } else if (value2 instanceof JsValueType) {
            return -1;
        }

        CompareFunction cmpFunction = this.scorer;
        if (cmpFunction == null) {
            return value1.stringValue().compareTo(value2.stringValue());
        }

        List<JsValue> arguments = Arrays.asList(value1, value2);
        return (int) Math.signum(ArgChecks.toNumber(cmpFunction.call(context, arguments).getValue()));
    }
}
