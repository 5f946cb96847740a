package unnamed;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * An encoding prober that decodes the sample strictly with each encoding of its group and keeps
 * the one whose text looks most like writing: kind 0 the East Asian multi-byte encodings, kind 1
 * the Cyrillic and Western single-byte ones. getBlockSize is 3 when no encoding of the group
 * fits, getThreshold the share of plausible characters in the best decoding.
 */
public final class CharsetCodec extends Codec {
    private static final String[][] GROUPS = {
            {"EUC-KR", "Shift_JIS", "GB18030", "Big5"},
            {"windows-1251", "windows-1252"}};
    public final byte kind;
    private String best;
    private float confidence;

    public CharsetCodec(byte kind) {
        this.kind = kind;
    }

    @Override
    public int process(int length, byte[] data) {
        reset();
        for (String name : GROUPS[kind == 0 ? 0 : 1]) {
            if (!Charset.isSupported(name)) {
                continue;
            }
            float score = score(Charset.forName(name), data, length);
            if (score > confidence) {
                confidence = score;
                best = name;
            }
        }
        return getBlockSize();
    }

    private static float score(Charset charset, byte[] data, int length) {
        CharBuffer text;
        try {
            text = charset.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(data, 0, length));
        } catch (CharacterCodingException e) {
            return 0f;
        }
        int letters = 0;
        int foreign = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x80) {
                continue;
            }
            foreign++;
            Character.UnicodeScript script = Character.UnicodeScript.of(c);
            if (Character.isLetter(c) && script != Character.UnicodeScript.COMMON) {
                letters++;
            }
        }
        return foreign == 0 ? 0f : (float) letters / foreign;
    }

    @Override
    public void reset() {
        best = null;
        confidence = 0f;
    }

    @Override
    public int getBlockSize() {
        return best == null ? 3 : 2;
    }

    @Override
    public float getThreshold() {
        return confidence;
    }

    @Override
    public String getName() {
        return best;
    }
}
