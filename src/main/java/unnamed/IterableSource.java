// A sequence of values that gives an iterator: the app's form of Kotlin's Sequence.
package unnamed;

import kotlin.sequences.Sequence;

public interface IterableSource extends Sequence {
}
