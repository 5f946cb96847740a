/*
 * Turns characters from a Reader into encoded bytes served as an InputStream. Chars are read into
 * charBuffer and encoded by fillByteBuffer into a 128-byte byteBuffer, and the read methods drain
 * byteBuffer, refilling it when it runs empty. Both buffers stay in read mode between calls, so
 * each fill compacts them before writing and flips them afterwards. endOfInput is set once the
 * reader returns -1, and from then on the encoder is flushed.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

public final class ReaderInputStream extends AbstractInputStream {
	public static final int ZERO = 0;
	public final ByteBuffer byteBuffer;
	public final CharBuffer charBuffer;
	public CoderResult coderResult;
	public boolean endOfInput;
	public final CharsetEncoder encoder;
	public final Reader reader;

	public ReaderInputStream(ReaderInputStreamBuilder builder) throws IOException {
		reader = builder.getReader();
		encoder = builder.charsetEncoder != null ? builder.charsetEncoder : Charset.defaultCharset().newEncoder();
		int bufferSize = builder.getBufferSize();
		checkBufferSize(encoder, bufferSize);
		charBuffer = CharBuffer.allocate(bufferSize);
		// Flipping the empty buffer leaves its limit at 0, so the first fill sees no pending chars
		// and reads from the reader.
		charBuffer.flip();
		byteBuffer = ByteBuffer.allocate(128);
		byteBuffer.flip();
	}

	public static void checkBufferSize(CharsetEncoder encoder, int bufferSize) {
		// The char buffer must hold at least two characters' worth of encoded bytes
		float minBufferSize = encoder.maxBytesPerChar() * 2.0f;
		// For example, a UTF-8 encoder reports 3 bytes per char, so any size below 6 is rejected.
		if (bufferSize < minBufferSize) {
			ArgumentChecks.fail("Buffer size %,d must be at least %s for a CharsetEncoder %s.",
					new Object[]{bufferSize, minBufferSize, encoder.charset().displayName()});
		}
	}

	@Override
	public int available() {
		return byteBuffer.hasRemaining() ? byteBuffer.remaining() : ZERO;
	}

	public void fillByteBuffer() throws IOException {
		if (endOfInput) {
			return;
		}
		// New chars are read only when the last encode underflowed; after an overflow, the chars
		// still pending are encoded first.
		if (!endOfInput && (coderResult == null || coderResult.isUnderflow())) {
			charBuffer.compact();
			int position = charBuffer.position();
			int c = reader.read(charBuffer.array(), position, charBuffer.remaining());
			if (c == -1) {
				endOfInput = true;
			} else {
				charBuffer.position(position + c);
			}
			charBuffer.flip();
		}
		byteBuffer.compact();
		coderResult = encoder.encode(charBuffer, byteBuffer, endOfInput);
		if (endOfInput) {
			// At end of input the encoder is flushed into the same buffer, and the flush result
			// replaces the encode result.
			coderResult = encoder.flush(byteBuffer);
		}
		if (coderResult.isError()) {
			coderResult.throwException();
		}
		byteBuffer.flip();
	}

	@Override
	public void close() throws IOException {
		reader.close();
		super.close();
	}

	@Override
	public int read() throws IOException {
		if (!closed) {
			do {
				if (byteBuffer.hasRemaining()) {
					return byteBuffer.get() & 0xFF;
				}
				fillByteBuffer();
			} while (!endOfInput || byteBuffer.hasRemaining());
			return -1;
		}
		Logger2.logMessage("Closed");
		return -1;
	}

	@Override
	public int read(byte[] array) throws IOException {
		return read(array, ZERO, array.length);
	}

	@Override
	public int read(byte[] array, int off, int len) throws IOException {
		ArrayChecks.checkRange(off, len, array);
		if (len == ZERO) {
			return ZERO;
		}
		int read = ZERO;
		while (len > ZERO) {
			if (byteBuffer.hasRemaining()) {
				int c = Math.min(byteBuffer.remaining(), len);
				byteBuffer.get(array, off, c);
				off += c;
				len -= c;
				read += c;
			} else {
				if (endOfInput) {
					break;
				}
				fillByteBuffer();
			}
		}
		// A partial read returns its count; -1 comes only when nothing was copied and the input
		// has ended.
		return read == ZERO && endOfInput ? -1 : read;
	}
}
