package unnamed;

import org.mozilla.universalchardet.prober.statemachine.CodingStateMachine;
import org.mozilla.universalchardet.prober.statemachine.SMModel;

// A byte-coding state machine for one charset model (juniversalchardet's).
public final class StateMachine extends CodingStateMachine {
    public StateMachine(SMModel model) {
        super(model);
    }
}
