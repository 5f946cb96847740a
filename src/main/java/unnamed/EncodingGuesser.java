package unnamed;

/** Guesses the encoding of a text sample from the two prober groups; charsetName stays null when neither is at least 80% sure. */
public final class EncodingGuesser {
    public String charsetName;
    private byte[] data;
    private int length;

    public void setInput(int length, byte[] data) {
        this.length = length;
        this.data = data;
    }

    public void guess() {
        charsetName = null;
        float best = 0.8f;
        for (byte kind = 0; kind < 2; kind++) {
            CharsetCodec codec = new CharsetCodec(kind);
            codec.process(length, data);
            if (codec.getBlockSize() != 3 && codec.getThreshold() >= best) {
                best = codec.getThreshold();
                charsetName = codec.getName();
            }
        }
    }
}
