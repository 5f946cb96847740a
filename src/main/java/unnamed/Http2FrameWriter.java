/*
 * Writes HTTP/2 frames to a FrameSink. Each public operation checks the closed flag, emits a
 * nine-byte frame header through writeFrameHeader, writes its payload and usually flushes. Header
 * lists are HPACK-encoded into one shared buffer, then split into a HEADERS frame plus
 * CONTINUATION frames no longer than the peer's maximum frame size. That maximum starts at 16384
 * and is updated from the peer's settings. The synchronized writers hold this object's lock for a
 * whole frame, and after close, later writes fail with "closed".
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Http2FrameWriter implements Http2Writer {

    public final FrameSink sink;
    public final n70 hpackBuffer;
    public final DocumentConverter hpackWriter;
    /**
     * A header whose length exceeds this value is reported instead of written. writeHeaders also
     * splits header blocks at this size.
     */
    public int peerMaxFrameSize;
    public final boolean client;
    public boolean closed;

    public Http2FrameWriter(FrameSink sink, boolean client) {
        this.sink = sink;
        this.client = client;
        n70 buffer = new n70();
        hpackBuffer = buffer;
        hpackWriter = new DocumentConverter((byte) 24, buffer);
        peerMaxFrameSize = 0x4000;
    }

    @Override
    public final synchronized void applyPeerSettings(NestedScrollState settings) throws IOException {
        if (closed) {
            throw new IOException("closed");
        }
        // Only the setting at index 5 (flag bit 0x20), the HTTP/2 maximum frame size, is adopted.
        // The reply is an empty SETTINGS frame with the ACK flag 1.
        peerMaxFrameSize = ((settings.setFlags & 0x20) != 0)
            ? settings.values[5]
            : peerMaxFrameSize;
        writeFrameHeader(0, 0, (byte) 4, (byte) 1);
        sink.flush();
    }

    @Override
    public final synchronized void close() {
        // closed is set before the sink is closed, so later calls fail even if sink.close throws.
        closed = true;
        sink.close();
    }

    @Override
    public final synchronized void connectionPreface() throws IOException {
        if (closed) {
            throw new IOException("closed");
        } else if (!client) {
            return;
        }

        Logger logger = Http2Protocol.logger;
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(">> CONNECTION " + Http2Protocol.connectionPreface.hex());
        }

        sink.write(Http2Protocol.connectionPreface.toByteArray());
        sink.flush();
    }

    @Override
    public final synchronized void data(boolean outFinished, int streamId, n70 source, int byteCount) throws IOException {
        if (closed) {
            throw new IOException("closed");
        }
        // Flag 1 is END_STREAM. A byteCount of zero still sends the header, giving an empty frame
        // that can end the stream.
        byte flags = outFinished ? (byte) 1 : (byte) 0;

        writeFrameHeader(streamId, byteCount, (byte) 0, flags);
        if (byteCount > 0) {
            sink.writeBuffer(source, byteCount);
        }
    }

    @Override
    public final synchronized void flush() {
        try {
            if (closed) {
                throw new IOException("closed");
            }
            sink.flush();
        } catch (Throwable t) {
            // sneakyThrow passes the IOException through unchanged, even though flush declares no
            // checked exception.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final synchronized void goAway(int lastStreamId, int errorCode, byte[] debugData) {
        try {
            if (closed) {
                throw new IOException("closed");
            } else if (StringIndexHelper.httpCode(errorCode) == -1) {
                throw new IllegalArgumentException("errorCode.httpCode == -1");
            }

            // The payload is the last stream id and the mapped error code, four bytes each, plus
            // the debug data. With 10 bytes of debug data the length is 18.
            writeFrameHeader(0, debugData.length + 8, (byte) 7, (byte) 0);
            sink.writeInt(lastStreamId);
            sink.writeInt(StringIndexHelper.httpCode(errorCode));
            if (debugData.length > 0) {
                sink.write(debugData);
            }
            sink.flush();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final synchronized void headers(boolean outFinished, boolean pushPromise, int streamId, ArrayList headerList) throws IOException {
        // Push promises are rejected before the closed check, so they throw
        // UnsupportedOperationException even after close.
        if (pushPromise) {
            throw new UnsupportedOperationException();
        } else if (closed) {
            throw new IOException("closed");
        }
        writeHeaders(outFinished, streamId, headerList);
    }

    @Override
    public final int maxDataLength() {
        return peerMaxFrameSize;
    }

    @Override
    public final synchronized void pingAck(int payload1, int payload2) throws IOException {
        if (closed) {
            throw new IOException("closed");
        }
        // This is PING with the ACK flag 1: the two ints make up the eight-byte payload.
        writeFrameHeader(0, 8, (byte) 6, (byte) 1);
        sink.writeInt(payload1);
        sink.writeInt(payload2);
        sink.flush();
    }

    @Override
    public final synchronized void rstStream(int streamId, int errorCode) {
        try {
            if (closed) {
                throw new IOException("closed");
            }
            if (StringIndexHelper.httpCode(errorCode) == -1) {
                throw new IllegalArgumentException();
            }
            // RST_STREAM carries only the mapped four-byte error code. Codes that map to -1 are
            // rejected before any byte is written.
            writeFrameHeader(streamId, 4, (byte) 3, (byte) 0);

            sink.writeInt(StringIndexHelper.httpCode(errorCode));
            sink.flush();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final synchronized void settings(NestedScrollState settings) throws IOException {
        int isSet = 1;

        if (closed) {
            throw new IOException("closed");
        }
        // Each setting is a two-byte id and a four-byte value, so three set flags give an 18-byte
        // payload. Only indexes 0 to 9 are scanned.
        writeFrameHeader(0, Integer.bitCount(settings.setFlags) * 6, (byte) 4, (byte) 0);
        for (int id = 0; id < 10; id += 1) {
            isSet = 1;
            if ((settings.setFlags & (isSet << id)) == 0) {
                isSet = 0;
            }
            if (isSet != 0) {
                // Settings 4 and 7 are written with the wire ids 3 and 4.
                int wireId = id;
                if (id == 4) {
                    wireId = 3;
                } else if (id == 7) {
                    wireId = 4;
                }

                sink.writeShort(wireId);
                sink.writeInt(settings.values[id]);
            }
        }
        sink.flush();
    }

    /**
     * Erasure makes the cast unchecked, so any Throwable propagates as it is. Callers write throw
     * sneakyThrow(t) to satisfy the compiler; the method never actually returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    public final void writeFrameHeader(int streamId, int length, byte type, byte flags) {
        Logger logger = Http2Protocol.logger;
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(FrameFormatter.describe(false, streamId, length, type, flags));
        }
        // The header is a three-byte big-endian length, then type, flags and a four-byte stream id
        // with the top bit masked off. For example, a length of 16384 is written as 00 40 00.
        if (length <= peerMaxFrameSize) {
            // A stream id with the reserved top bit set is reported, and no header bytes are
            // written.
            if ((0x80000000 & streamId) != 0) {
                ErrorReporter2.report("reserved bit set: " + streamId);
                return;
            }

            FrameSink frameSink = sink;
            frameSink.writeByte((length >>> 0x10) & 0xFF);
            frameSink.writeByte((length >>> 8) & 0xFF);
            frameSink.writeByte(length & 0xFF);
            frameSink.writeByte(type & 0xFF);
            frameSink.writeByte(flags & 0xFF);
            frameSink.writeInt(streamId & 0x7FFFFFFF);
            return;
        }
        AppLogger.reportFormatted("FRAME_SIZE_ERROR length > %d: %d", new Object[]{peerMaxFrameSize, length});
    }

    @Override
    public final synchronized void windowUpdate(int streamId, long increment) throws IOException {
        if (closed) {
            throw new IOException("closed");
        }
        // Zero and any value above 0x7FFFFFFF throw IllegalArgumentException. An accepted value is
        // written as a four-byte int.
        if (increment != 0 && increment <= 0x7FFFFFFF) {
            writeFrameHeader(streamId, 4, (byte) 8, (byte) 0);
            sink.writeInt((int) increment);
            sink.flush();
            return;
        }
        throw new IllegalArgumentException("windowSizeIncrement == 0 || windowSizeIncrement > 0x7fffffffL: " + increment);
    }

    /**
     * This method is not synchronized and shares the HPACK buffer with every call. It relies on
     * headers holding this object's lock while it runs.
     */
    public final void writeHeaders(
        boolean outFinished,
        int streamId,
        ArrayList<HeaderEntry> headerList
    ) {
        if (closed) {
            Logger2.report("closed");
        } else {
            DocumentConverter hpackWriter = this.hpackWriter;

            n70 out = (n70) hpackWriter.delegate;
            int count = headerList.size();
            for (int index = 0; index < count; index += 1) {
                ByteSequence name = headerList.get(index).name.normalized();

                Integer integer = (Integer) HeaderIndex.nameIndexes.get(name);

                // Names found in HeaderIndex.nameIndexes are written as their index plus one with
                // mask 15, followed by the value. Other names are written as a zero byte, then the
                // literal name, then the value. Each string is prefixed by its length with mask
                // 127.
                if (integer != null) {
                    hpackWriter.writeVarint(integer.intValue() + 1, 15);

                    ByteSequence value = headerList.get(index).value;
                    hpackWriter.writeVarint(value.size(), 127);
                    value.writeTo(out, value.size());
                } else {
                    out.o(0);
                    hpackWriter.writeVarint(name.size(), 127);
                    name.writeTo(out, name.size());

                    ByteSequence value = headerList.get(index).value;
                    hpackWriter.writeVarint(value.size(), 127);
                    value.writeTo(out, value.size());
                }
            }

            n70 buffer = hpackBuffer;
            long byteCount = buffer.b_2;
            long frameLength = Math.min(peerMaxFrameSize, byteCount);
            // Flag 4 (END_HEADERS) is set only when the whole block fits in this first frame. Flag
            // 1 (END_STREAM) is added when outFinished is true and appears only on this HEADERS
            // frame.
            byte flags = (byteCount == frameLength) ? (byte) 4 : 0;
            if (outFinished) {
                flags |= 1;
            }
            writeFrameHeader(streamId, (int) frameLength, (byte) 1, flags);
            sink.writeBuffer(buffer, frameLength);

            if (byteCount <= frameLength) {
                return;
            }
            // The rest of the header block goes out in continuation frames.
            long remaining = byteCount - frameLength;
            // Example with a 16384 limit and a 40000-byte block: HEADERS carries 16384 bytes, then
            // CONTINUATION frames carry 16384 and 7232. Only the last frame gets flag 4.
            while (remaining > 0) {
                long chunk = Math.min(peerMaxFrameSize, remaining);
                remaining -= chunk;
                writeFrameHeader(streamId, (int) chunk, (byte) 9, (remaining == 0) ? (byte) 4 : 0);
                sink.writeBuffer(buffer, chunk);
            }

        }
    }
}
