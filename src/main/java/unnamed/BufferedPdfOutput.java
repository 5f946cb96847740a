package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The output a PDF is written to, counting the bytes written so object offsets are known. */
public final class BufferedPdfOutput extends FilterOutputStream {
    /** Bytes written so far: the offset the next byte lands at. */
    public long position;

    public BufferedPdfOutput(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        position++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        position += len;
    }
}
