/*
 * Exposes a byte array held by the base class as a read-only channel, input stream or reader. Each
 * call wraps the same array anew, so every stream or channel starts at its first byte.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.channels.Channel;
import java.nio.charset.Charset;
import java.nio.file.OpenOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Objects;

public final class ByteArrayOrigin extends OriginBase {

	@Override
	public final byte[] getByteArray() {
		// Casts the base class's origin object, which must be a byte array or this throws
		// ClassCastException.
		return (byte[]) origin;
    }

	@Override
	public final Channel getChannel(OpenOption... openOptionArr) {
		// Only a WRITE option is rejected. Any other option is ignored.
		for (OpenOption openOption : openOptionArr) {
			if (openOption == StandardOpenOption.WRITE) {
				OriginErrors.unsupported(Arrays.toString(openOptionArr), "Only READ is supported for byte[] origins: ");
				return null;
			}
		}
		byte[] bytes = getByteArray();
		Objects.requireNonNull(bytes, "bytes");
		return new ByteArrayChannel(bytes);
	}

	@Override
	public final InputStream getInputStream(OpenOption... openOptionArr) {
		return new ByteArrayInputStream(getByteArray());
	}

	@Override
	public final Reader getReader(Charset charset) {
		// A null charset falls back to the platform default.
		return new InputStreamReader(getInputStream(), charset == null ? Charset.defaultCharset() : charset);
	}

    public ByteArrayOrigin(Object obj) {
        super(obj);
    }
}
