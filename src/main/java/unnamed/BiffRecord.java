// One record of a BIFF workbook stream: either located in the stream (type, length, offset, and its substream's
// number and kind) or read out with its data (sid, data).
package unnamed;

public final class BiffRecord {
    public final int type;
    public final int length;
    public final int offset;
    public final int substream;
    public final int substreamType;
    public final int sid;
    public final byte[] data;

    public BiffRecord(int type, int length, int offset, int substream, int substreamType) {
        this.type = type;
        this.length = length;
        this.offset = offset;
        this.substream = substream;
        this.substreamType = substreamType;
        this.sid = type;
        this.data = null;
    }

    public BiffRecord(int sid, byte[] data) {
        this(sid, data.length, -1, -1, -1, data);
    }

    private BiffRecord(int sid, int length, int offset, int substream, int substreamType, byte[] data) {
        this.type = sid;
        this.length = length;
        this.offset = offset;
        this.substream = substream;
        this.substreamType = substreamType;
        this.sid = sid;
        this.data = data;
    }

    /** A keyed record (header, footer, write access) is found again by its substream and type. */
    public String key() {
        return substream + ":" + type;
    }
}
