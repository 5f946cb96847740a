/* Extra values a view model factory may read when it creates a model, by key (e.g. the Application). */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class CreationExtras {
    public final Map<ExtrasKey, Object> map = new LinkedHashMap<>();
}
