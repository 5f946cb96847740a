package net.telrario.officereader.services.officeedit;

import java.nio.charset.StandardCharsets;

/** Gives a serialized office part the declaration office applications write: UTF-8, standalone, then CRLF. */
public final class OfficeEditorXmlEncoding {
    private static final byte[] DECLARATION =
            "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n".getBytes(StandardCharsets.US_ASCII);

    private OfficeEditorXmlEncoding() {
    }

    public static byte[] finish(byte[] xml) {
        int start = 0;
        // The serializer's own declaration (and the line break after it) is replaced.
        if (xml.length > 5 && xml[0] == '<' && xml[1] == '?' && xml[2] == 'x' && xml[3] == 'm' && xml[4] == 'l') {
            int end = new String(xml, 0, Math.min(xml.length, 256), StandardCharsets.ISO_8859_1).indexOf("?>");
            if (end < 0) return xml;
            start = end + 2;
            while (start < xml.length && (xml[start] == '\r' || xml[start] == '\n')) start++;
        }
        byte[] out = new byte[DECLARATION.length + xml.length - start];
        System.arraycopy(DECLARATION, 0, out, 0, DECLARATION.length);
        System.arraycopy(xml, start, out, DECLARATION.length, xml.length - start);
        return out;
    }
}
