/*
 * Starts a background FileReaderThread to load a text file, passing the charset name chosen by
 * detection. UTF-8 is used when detection yields no charset, and the platform default is used when
 * detection throws. reopenFile skips detection and uses the encoding name the caller gives.
 */
package net.telrario.office.fc.doc;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import net.telrario.office.system.Controllable;
import net.telrario.office.system.FileReaderThread;

import unnamed.CharsetDetector;
import unnamed.ErrorLogger;

public class TXTKit
{
    /**
     * One shared instance; the class holds no state of its own.
     */
    private static final TXTKit kit = new TXTKit();

    public static TXTKit instance()
    {
        return kit;
    }

    public void readText(Controllable app, Handler handler, String path)
	{
		Charset encoding = null;
		try
		{
			File file = new File(path);
			encoding = detectCharsetSafely(file);

			// Detection that finds no charset falls back to UTF-8.
			if (encoding == null)
			{
				encoding = StandardCharsets.UTF_8;
			}
		}
		catch (Exception e)
		{
			ErrorLogger.log(e);
		}

		// Still null here only when detection threw, so the platform default charset is used.
		if (encoding == null)
		{
			encoding = Charset.defaultCharset();
		}

		FileReaderThread t = new FileReaderThread(app, handler, path, encoding.toString());
		t.start();
	}

	public static Charset detectCharsetSafely(File file) throws IOException
	{
		return CharsetDetector.detect(file, null).charset;
	}

    public void reopenFile(Controllable app, Handler handler, String path, String encoding)
    {
        // The encoding string is passed through unchecked, unlike readText, which always supplies
        // a resolved charset.
        FileReaderThread t = new FileReaderThread(app, handler, path, encoding);
        t.start();
    }
}
