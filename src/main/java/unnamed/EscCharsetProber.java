/*
 * Detects escape-sequence charsets by feeding each byte, in order, to every state machine that is
 * still active. A machine that reaches ERROR drops out for the rest of the run, and the first one
 * to reach ITSME names the charset and ends processing. The caller sets stateMachines, and reset
 * must run before process because reset builds the active array.
 */
package unnamed;

import org.mozilla.universalchardet.prober.statemachine.HZSMModel;
import org.mozilla.universalchardet.prober.statemachine.ISO2022CNSMModel;
import org.mozilla.universalchardet.prober.statemachine.ISO2022JPSMModel;
import org.mozilla.universalchardet.prober.statemachine.ISO2022KRSMModel;
import org.mozilla.universalchardet.prober.statemachine.SMModel;

// Escape-sequence charsets (HZ, ISO-2022-CN/JP/KR): runs each model's state machine over the bytes.
public final class EscCharsetProber {
    public static final SMModel FIRST_MODEL = new HZSMModel();
    public static final SMModel SECOND_MODEL = new ISO2022CNSMModel();
    public static final SMModel THIRD_MODEL = new ISO2022JPSMModel();
    public static final SMModel FOURTH_MODEL = new ISO2022KRSMModel();

    public StateMachine[] stateMachines;
    public String charsetName;
    private boolean[] active;

    public void reset() {
        // The array is allocated here, so it is sized to whatever stateMachines holds when reset
        // is called.
        active = new boolean[stateMachines.length];
        for (int i = 0; i < stateMachines.length; i++) {
            stateMachines[i].reset();
            active[i] = true;
        }
        charsetName = null;
    }

    public void process(int len, byte[] buf) {
        // The loop stops once charsetName is set, so after a match, later calls read nothing until
        // reset clears the name.
        for (int i = 0; i < len && charsetName == null; i++) {
            for (int j = 0; j < stateMachines.length; j++) {
                if (!active[j]) continue;
                int state = stateMachines[j].nextState(buf[i]);
                if (state == SMModel.ERROR) {
                    active[j] = false;
                } else if (state == SMModel.ITSME) {
                    charsetName = stateMachines[j].getCodingStateMachine();
                    return;
                }
            }
        }
    }
}
