// The extraction tasks of an e-book session, in archive order.
package unnamed;

import java.util.ArrayList;

public final class EpubContents extends ArrayList<ResourceTask> {
}
