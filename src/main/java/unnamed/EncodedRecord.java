/*
 * Encodes the record as a list in a fixed order: version as an integer, then nonce and payload as
 * byte fields, then the signature pair only when one is set. The list is returned wrapped in an
 * OffsetListSizer whose length is set to -1.
 */
package unnamed;

public final class EncodedRecord extends BaseMessage {
    public byte[] nonce;
    public byte[] payload;
    public ByteArrayPair signature;
    public int version;

    @Override
    public final EncodedPrimitive encode() {
        ListWriter listWriter = new ListWriter((byte) 0);

        listWriter.add(intEncoder.of(version));
        BytesField nonceField = new BytesField(nonce);
        listWriter.add(nonceField);
        BytesField payloadField = new BytesField(payload);
        listWriter.add(payloadField);
        if (signature != null) {
            byte[] first = KeyUtils.copyOf(signature.first);
            byte[] second = KeyUtils.copyOf(signature.second);
            ByteArrayPair copy = new ByteArrayPair();
            copy.first = first;
            copy.second = second;
            listWriter.add(copy);
        }
        OffsetListSizer sequence = new OffsetListSizer(listWriter, (byte) 0);
        sequence.length = -1;
        return sequence;
    }

}
