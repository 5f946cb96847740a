// One conditional formatting rule of a sheet as the editor models it: its ranges, priority, format and test.
package unnamed;

import java.util.List;

import net.telrario.office.ss.model.CellRangeAddress;
import org.json.JSONObject;

public final class CfRuleDescriptor {
    public final List<CellRangeAddress> ranges;
    public int priority;
    public boolean unsupported;
    public boolean stopIfTrue;
    public JSONObject format;
    public ComparisonRule condition;
    public RuleFormatSpec evaluation;

    @SuppressWarnings("unchecked")
    public CfRuleDescriptor(List ranges) {
        this.ranges = ranges;
    }
}
