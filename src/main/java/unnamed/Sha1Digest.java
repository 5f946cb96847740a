/*
 * Bytes fed to update collect in a small buffer; when it fills, loadWord packs its first four
 * bytes big-endian into the next slot of the schedule, and every sixteenth word triggers
 * processBlock, which expands the schedule and folds the block into the five state words. reset
 * puts the state to the SHA-1 starting values and zeroes the buffer and schedule without
 * reallocating them. byteCount counts every byte accepted.
 */
package unnamed;

/** SHA-1 compression state: a byte buffer feeding an 80-word message schedule. */
public final class Sha1Digest {
    public byte[] buffer;
    public int bufferPos;
    public long byteCount;
    public int stateA;
    public int stateB;
    public int stateC;
    public int stateD;
    public int stateE;
    public int[] schedule;
    public int wordIndex;

    public final void processBlock() {
        int[] w = this.schedule;
        // Expands words 16 to 79 from earlier ones, each the XOR of the words 3, 8, 14 and 16 back
        // rotated left by one, so the schedule must hold at least 80 ints.
        for (int t = 16; t < 80; t++) {
            int x = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
            w[t] = x << 1 | x >>> 31;
        }
        int a = this.stateA;
        int b = this.stateB;
        int c = this.stateC;
        int d = this.stateD;
        int e = this.stateE;
        int idx = 0;
        // Each stage runs four passes of five unrolled steps, twenty steps per stage; after five
        // steps the working variables are back in their original roles, so they need no shuffling
        // each step, and idx reaches 20, 40, 60 and 80 at the end of the stages.
        for (int round = 0; round < 4; round++) {
            // The first stage uses the choose function, taking bits of c where b is set and of d
            // elsewhere, with the first round constant.
            int t1 = HashMath.combine((b & c | ~b & d) + (a << 5 | a >>> 27), w[idx], 1518500249, e);
            int b30 = b << 30 | b >>> 2;
            int t2 = HashMath.combine((a & b30 | ~a & c) + (t1 << 5 | t1 >>> 27), w[idx + 1], 1518500249, d);
            int a30 = a << 30 | a >>> 2;
            int t3 = HashMath.combine((t1 & a30 | ~t1 & b30) + (t2 << 5 | t2 >>> 27), w[idx + 2], 1518500249, c);
            e = t1 >>> 2 | t1 << 30;
            b = HashMath.combine((t2 & e | ~t2 & a30) + (t3 << 5 | t3 >>> 27), w[idx + 3], 1518500249, b30);
            d = t2 >>> 2 | t2 << 30;
            a = HashMath.combine((t3 & d | ~t3 & e) + (b << 5 | b >>> 27), w[idx + 4], 1518500249, a30);
            idx += 5;
            c = t3 >>> 2 | t3 << 30;
        }
        for (int round = 0; round < 4; round++) {
            // The second and fourth stages use plain XOR parity of the three words; only their
            // constants differ.
            int t1 = HashMath.combine((a << 5 | a >>> 27) + (b ^ c ^ d), w[idx], 1859775393, e);
            int b30 = b << 30 | b >>> 2;
            int t2 = HashMath.combine((t1 << 5 | t1 >>> 27) + (a ^ b30 ^ c), w[idx + 1], 1859775393, d);
            int a30 = a << 30 | a >>> 2;
            int t3 = HashMath.combine((t2 << 5 | t2 >>> 27) + (t1 ^ a30 ^ b30), w[idx + 2], 1859775393, c);
            e = t1 >>> 2 | t1 << 30;
            b = HashMath.combine((t3 << 5 | t3 >>> 27) + (t2 ^ e ^ a30), w[idx + 3], 1859775393, b30);
            d = t2 >>> 2 | t2 << 30;
            a = HashMath.combine((b << 5 | b >>> 27) + (t3 ^ d ^ e), w[idx + 4], 1859775393, a30);
            idx += 5;
            c = t3 >>> 2 | t3 << 30;
        }
        for (int round = 0; round < 4; round++) {
            // The third stage uses the majority function, set wherever at least two of the three
            // inputs are set.
            int t1 = HashMath.combine(((c | d) & b | c & d) + (a << 5 | a >>> 27), w[idx], -1894007588, e);
            int b30 = b << 30 | b >>> 2;
            int t2 = HashMath.combine(((b30 | c) & a | b30 & c) + (t1 << 5 | t1 >>> 27), w[idx + 1], -1894007588, d);
            int a30 = a << 30 | a >>> 2;
            int t3 = HashMath.combine(((a30 | b30) & t1 | a30 & b30) + (t2 << 5 | t2 >>> 27), w[idx + 2], -1894007588, c);
            e = t1 >>> 2 | t1 << 30;
            b = HashMath.combine(((e | a30) & t2 | e & a30) + (t3 << 5 | t3 >>> 27), w[idx + 3], -1894007588, b30);
            d = t2 >>> 2 | t2 << 30;
            a = HashMath.combine(((d | e) & t3 | d & e) + (b << 5 | b >>> 27), w[idx + 4], -1894007588, a30);
            idx += 5;
            c = t3 >>> 2 | t3 << 30;
        }
        for (int round = 0; round <= 3; round++) {
            int t1 = HashMath.combine((a << 5 | a >>> 27) + (b ^ c ^ d), w[idx], -899497514, e);
            int b30 = b << 30 | b >>> 2;
            int t2 = HashMath.combine((t1 << 5 | t1 >>> 27) + (a ^ b30 ^ c), w[idx + 1], -899497514, d);
            int a30 = a << 30 | a >>> 2;
            int t3 = HashMath.combine((t2 << 5 | t2 >>> 27) + (t1 ^ a30 ^ b30), w[idx + 2], -899497514, c);
            e = t1 >>> 2 | t1 << 30;
            b = HashMath.combine((t3 << 5 | t3 >>> 27) + (t2 ^ e ^ a30), w[idx + 3], -899497514, b30);
            d = t2 >>> 2 | t2 << 30;
            a = HashMath.combine((b << 5 | b >>> 27) + (t3 ^ d ^ e), w[idx + 4], -899497514, a30);
            idx += 5;
            c = t3 >>> 2 | t3 << 30;
        }
        // The block's result is added to the running state, wrapping modulo 2^32 as Java int
        // arithmetic does.
        this.stateA += a;
        this.stateB += b;
        this.stateC += c;
        this.stateD += d;
        this.stateE += e;
        // Clearing the first 16 words and the index readies the schedule for the next block; words
        // 16 to 79 are rebuilt each time, so they are left as they are.
        this.wordIndex = 0;
        for (int i = 0; i < 16; i++) {
            w[i] = 0;
        }
    }

    public final void loadWord(int offset, byte[] in) {
        // Big-endian packing: the first byte needs no mask because shifting by 24 drops its
        // sign-extended bits, e.g. bytes 0x80 0x01 0x02 0x03 give 0x80010203.
        int word = (in[offset] << 24) | ((in[offset + 1] & 255) << 16) | ((in[offset + 2] & 255) << 8) | (in[offset + 3] & 255);
        int[] schedule = this.schedule;
        int index = this.wordIndex;
        schedule[index] = word;
        int next = index + 1;
        this.wordIndex = next;
        // A full block is sixteen words, 64 bytes.
        if (next == 16) {
            processBlock();
        }
    }

    public final void reset() {
        int scheduleIndex = 0;
        this.byteCount = 0L;
        this.bufferPos = 0;
        int bufferIndex = 0;
        while (true) {
            byte[] buffer = this.buffer;
            if (bufferIndex >= buffer.length) {
                break;
            }
            buffer[bufferIndex] = 0;
            bufferIndex++;
        }
        this.stateA = 1732584193;
        this.stateB = -271733879;
        this.stateC = -1732584194;
        this.stateD = 271733878;
        this.stateE = -1009589776;
        this.wordIndex = 0;
        while (true) {
            int[] schedule = this.schedule;
            if (scheduleIndex == schedule.length) {
                return;
            }
            schedule[scheduleIndex] = 0;
            scheduleIndex++;
        }
    }

    /**
     * Each call stores one byte; once the buffer is full, loadWord reads exactly four bytes from
     * its offset 0 and the position restarts at 0.
     */
    public final void update(byte b) {
        byte[] buffer = this.buffer;
        int pos = this.bufferPos;
        this.bufferPos = pos + 1;
        buffer[pos] = b;
        if (this.bufferPos == buffer.length) {
            loadWord(0, buffer);
            this.bufferPos = 0;
        }
        this.byteCount++;
    }
}
