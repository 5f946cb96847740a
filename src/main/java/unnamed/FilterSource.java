// Base of the app's generated lite protobuf messages (registerDefaultInstance and the rest come from the served GeneratedMessageLite).
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public abstract class FilterSource extends GeneratedMessageLite {
}
