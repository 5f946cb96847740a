/*
 * Scores how well a byte stream fits one multibyte charset. process feeds each byte through a
 * coding state machine built from MODEL. Each completed character, with its length, goes to a
 * distribution analyser, whose confidence getThreshold reports. The state field carries the result
 * across calls. It starts at 1 after reset, machine states 1 and 2 end a call early with state 3
 * or 2, and a long stream with high confidence is promoted to 2.
 */
package unnamed;

import java.util.Arrays;

public final class MultiByteEncodingProber extends Codec {

    /**
     * Shared model combining packed class and state tables with the character-length table,
     * labelled with the probed charset name.
     */
    public static final StateMachineTables MODEL = new StateMachineTables(
            new PackedIntTable((byte) 1, StateMachineTables.CLASS_TABLE), 7,
            new PackedIntTable((byte) 1, StateMachineTables.STATE_TABLE), StateMachineTables.CHAR_LENGTH_TABLE,
            CharsetNames.PROBED_CHARSET);

    public int state;
    /**
     * Two-byte carry buffer: index 0 keeps the last byte of the previous call so a character split
     * across calls can be rebuilt.
     */
    public byte[] lastBytes;

    public CellLocation codingStateMachine;
    public TableDistributionAnalyzer distributionAnalyzer;

    @Override
    public float getThreshold() {
        return distributionAnalyzer.confidence();
    }

    @Override
    public int getBlockSize() {
        return state;
    }

    @Override
    public void reset() {
        codingStateMachine.currentState = 0;
        // State 1 is the only value the promotion check at the end of process acts on.
        state = 1;

        distributionAnalyzer.reset();
        // Clears the carry buffer so the next stream is not paired with a stale byte.
        Arrays.fill(lastBytes, (byte) 0);
    }

    @Override
    public String getName() {
        return CharsetNames.PROBED_CHARSET;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int process(int length, byte[] buf) {
        int codingState;

        int charLen;

        byte[] tmpBuf = lastBytes;
        CellLocation csm = codingStateMachine;
        DistributionAnalyzer distrAnalyser = distributionAnalyzer;

        for (int i = 0; i < length; i++) {
            codingState = csm.nextState(buf[i]);

            if (codingState == 1) {
                state = 3;
                break;
            }
            if (codingState == 2) {
                state = 2;
                break;
            }

            if (codingState == 0) {
                charLen = csm.charLength;
                // A character that completes on the first byte started in the previous call. The
                // carried byte at index 0 and buf[0] at index 1 are passed as one character from
                // offset 0.
                if (i == 0) {
                    // Previous temp buf
                    tmpBuf[1] = buf[0];
                    distrAnalyser.handleChar(0, charLen, tmpBuf);
                } else {
                    // The character's start offset is given as i - 1, one byte before the byte
                    // that completed it.
                    distrAnalyser.handleChar(i - 1, charLen, buf);
                }
            }
        }

        // Keep the last byte so a character split across calls can still be analysed
        tmpBuf[0] = buf[length - 1];
        // Promotion needs both more than 1024 analysed characters and confidence above 0.95; a
        // short stream never qualifies.
        if (state == 1) {
            if (distrAnalyser.totalChars > 1024 && distrAnalyser.confidence() > 0.95F) {
                state = 2;
            }
        }

        return state;
    }
}
