/*
 * ImageReader subclass that tests a stream against a fixed leading-byte signature chosen by
 * format: 0 for BMP, 1 for either JPEG start marker, and any other value for PNG. The answer is
 * the result of the inherited b for that signature and stream.
 */
package unnamed;

import java.io.BufferedInputStream;

import org.apache.poi.javax.imageio.ImageReader;

public final class ImageFormatProbe extends ImageReader
{
    public static final byte[] BMP_SIGNATURE = {66, 77};

    public static final byte[] JPEG_SOI_APP0 = {-1, -40, -1, -32};

    public static final byte[] JPEG_SOI_APP1 = {-1, -40, -1, -31};

    public static final byte[] PNG_SIGNATURE = {-119, 80, 78, 71, 13, 10, 26, 10};

    public final byte format;

    public ImageFormatProbe(byte format)
    {
        super(0);
        this.format = format;
    }

    @Override
    public final boolean a(BufferedInputStream in)
    {
        switch(format)
        {
            case 0:
                return b(BMP_SIGNATURE, in);
            case 1:
                // JPEG passes if either marker form matches; the APP1 signature is tried only when
                // the APP0 one does not match.
                if(!b(JPEG_SOI_APP0, in) && !b(JPEG_SOI_APP1, in))
                {
                    return false;
                }
                return true;
        }
        // Reached for every format other than 0 and 1.
        return b(PNG_SIGNATURE, in);
    }
}
