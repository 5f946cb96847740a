/* A charset prober's state machine model: juniversalchardet's, with its tables packed by BitPacker. */
package unnamed;

import org.mozilla.universalchardet.prober.statemachine.SMModel;

public abstract class BaseCodec extends SMModel {
    public BaseCodec(BitPacker classTable, int classFactor, BitPacker stateTable, int[] charLenTable, String name) {
        super(classTable, classFactor, stateTable, charLenTable, name);
    }
}
