/*
 * Holds two unrelated static helpers. One opens a text reader whose charset is chosen from a byte
 * order mark at the start of the stream. The other builds a Cronet engine with a telemetry setting
 * read from shared preferences. Neither helper touches state the other uses.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

import org.chromium.net.ApiVersion;

public abstract class ReaderAndCronetFactory {
    public static BufferedReader openTextReader(SourceInputStream input) {
        try {
            // A pushback buffer of 4 lets all four peeked bytes be returned to the stream when no
            // mark is found.
            PushbackInputStream pushbackInputStream = new PushbackInputStream(input, 4);
            byte[] bom = new byte[4];
            int count = 0;
            // Stops early at end of stream, so count may be 0 to 3 for short input, and the mark
            // tests below then need enough bytes.
            while (count < 4) {
                int read = pushbackInputStream.read();
                if (read < 0) {
                    break;
                }
                bom[count] = (byte) read;
                count++;
            }
            // Length of the byte order mark found at the start, 0 if there is none
            int bomLength = (count < 4 || bom[0] != 0 || bom[1] != 0 || bom[2] != -2 || bom[3] != -1) ? (count < 4 || bom[0] != -1 || bom[1] != -2 || bom[2] != 0 || bom[3] != 0) ? (count < 3 || bom[0] != -17 || bom[1] != -69 || bom[2] != -65) ? (count < 2 || bom[0] != -2 || bom[1] != -1) ? (count < 2 || bom[0] != -1 || bom[1] != -2) ? 0 : 2 : 2 : 3 : 4 : 4;
            // Only the bytes after the mark are pushed back, so the reader never sees the mark;
            // e.g. with bytes -17, -69, -65, 65 bomLength is 3 and only the 65 is unread.
            pushbackInputStream.unread(bom, bomLength, count - bomLength);
            // Without a mark the charset defaults to UTF-8; a two-byte mark means big endian when
            // its first byte is -2.
            String charsetName = bomLength == 4 ? bom[0] == 0 ? "UTF-32BE" : "UTF-32LE" : bomLength == 3 ? "UTF-8" : bomLength == 2 ? bom[0] == -2 ? "UTF-16BE" : "UTF-16LE" : "UTF-8";
            // REPORT makes bytes that are invalid for the chosen charset raise an error during
            // reading instead of being replaced.
            InputStreamReader inputStreamReader = new InputStreamReader(pushbackInputStream, Charset.forName(charsetName).newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT));
            return new BufferedReader(inputStreamReader);
        } catch (Throwable thrown) {
            // Checked IOExceptions leave undeclared through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    public static TaggedBridge createCronetEngine(Context context) {
        boolean providerPresent;
        try {
            // Probes for the class without initializing it (false) through the ContextUtils
            // loader; whether it is found sets the telemetry default.
            Class.forName("a49", false, ContextUtils.class.getClassLoader());
            providerPresent = true;
        } catch (ClassNotFoundException e) {
            providerPresent = false;
        }
        // A stored preference wins; otherwise telemetry is on only when the probed class is
        // absent.
        boolean telemetryEnabled = ContextUtils.getSharedPreferences(context).getBoolean("android.net.http.EnableTelemetry", !providerPresent);
        // The returned version is not used.
        ApiVersion.getCronetVersion();
        return EngineFactory.create(context, true, telemetryEnabled);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
