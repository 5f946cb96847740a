/*
 * Stores a session snapshot as JSON text in a file. Reads load the whole stream into memory before
 * parsing, and writes serialize the snapshot to bytes in one call. When no stored value exists,
 * the default snapshot is built from the provider.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SessionSerializer implements ValueCodec {
    public final ProviderResult provider;

    public SessionSerializer(ProviderResult providerResult) {
        providerResult.getClass();
        this.provider = providerResult;
    }

    @Override
    public final Object getDefaultValue() {
        // The provider is called with null, and the two remaining snapshot fields start as null.
        return new Snapshot(this.provider.get(null), null, null);
    }

    @Override
    public final Object readFrom(FileInputStream fileInputStream) throws SessionReadException {
        try {
            es3 json = es3.d;
            // The buffer starts at the available byte count or 8192, whichever is larger.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, fileInputStream.available()));
            StreamCopier.copy(fileInputStream, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArray.getClass();
            String str = new String(byteArray, ng0.a);
            m89 module = json.b;
            return (Snapshot) json.a(Snapshot.Companion.serializer(), str);
        } catch (Exception e) {
            // Any failure while copying, decoding or parsing is wrapped so the caller sees one
            // exception type.
            throw new SessionReadException("Cannot parse session data", e);
        }
    }

    @Override
    public final void writeTo(Object snapshot, NonClosingOutputStream nonClosingOutputStream) throws IOException {
        Snapshot snapshot2 = (Snapshot) snapshot;
        // The same charset is used for writing as for reading, so stored text round-trips.
        byte[] bytes = es3.d.b(Snapshot.Companion.serializer(), snapshot2).getBytes(ng0.a);
        bytes.getClass();
        ((FileOutputStream) nonClosingOutputStream.stream).write(bytes);
    }
}
