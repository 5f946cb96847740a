/* Kind 0: reads the shared in-page ebook search script from the app's assets (a failed read ends that search with no matches). */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

public final class ScriptLoader implements Supplier<String> {
    public static final String EBOOK_SEARCH_ASSET = "ebook_search.js";
    public final Context context;
    public final byte kind;

    public ScriptLoader(Context context, byte kind) {
        this.context = context;
        this.kind = kind;
    }

    /**
     * The whole asset is read in 8 KiB chunks and decoded as UTF-8 in one step, so a multi-byte
     * character split across chunks still decodes correctly.
     */
    @Override
    public String get() {
        try (InputStream in = context.getAssets().open(EBOOK_SEARCH_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Supplier.get cannot throw checked exceptions, so a read failure is wrapped as
            // UncheckedIOException for the caller.
            throw new UncheckedIOException(e);
        }
    }
}
