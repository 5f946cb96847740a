package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.ExtensionRegistryLite;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ImageFormatDetector {
    public static Picture createPicture(long format, String oleTypeHint, byte[] pictureData, int requestedDpi, int heightHint) {
        if (format == 0x03) {
            return new Picture("wmf", pictureData, requestedDpi, heightHint);
        } else if (format == 0x0E) {
            return new Picture("emf", pictureData, requestedDpi, heightHint);
        } else if (format == 0x08) {
            return convertDibToWmf(pictureData);
        } else if (format == 0x00 && "PNG".equals(oleTypeHint)) {
            return new Picture("png", pictureData, requestedDpi, heightHint);
        } else if (format == 0x00 && ("JFIF".equals(oleTypeHint) || "JPEG".equals(oleTypeHint))) {
            return new Picture("jpeg", pictureData, requestedDpi, heightHint);
        }
        return null;
    }

    public static boolean isOleCompoundFile(byte[] input) {
        if (input.length < 8) {
            return false;
        }
        byte[] expectedSignature = new byte[] { (byte) 0xD0, (byte) 0xCF, (byte) 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, (byte) 0x1A, (byte) 0xE1 };
        return Arrays.equals(Arrays.copyOf(input, 8), expectedSignature);
    }

    public static Picture parseOleCompoundImage(byte[] compoundData) {
        CompoundDocumentReader compoundReader = new CompoundDocumentReader(compoundData);
        byte[] directoryBytes = compoundReader.readChain(compoundReader.firstDirectorySector, -1, 1_048_576, true);
        int sectorSize = compoundReader.sectorSize;
        if (compoundReader.directorySectorCount > 0 && directoryBytes.length / sectorSize != compoundReader.directorySectorCount) {
            FormatErrors.throwUnsupported();
            return null;
        }
        if (directoryBytes.length < 128 || directoryBytes[66] != 5 || readUInt16(directoryBytes, 64) != 22 || !"Root Entry".equals(new String(directoryBytes, 0, 20, StandardCharsets.UTF_16LE)) || readUInt16(directoryBytes, 20) != 0 || readInt32(68, directoryBytes) != -1 || readInt32(72, directoryBytes) != -1) {
            FormatErrors.throwUnsupported();
            return null;
        }

        int rootChild = readInt32(76, directoryBytes);
        int entryCount = directoryBytes.length / 128;
        boolean[] visited = new boolean[entryCount];
        // Each stacked value is (entry id << 1) | flag; the flag is set for entries in the root's own child tree.
        ArrayDeque<Integer> entryStack = new ArrayDeque<>();
        List<Integer> streamEntryOffsets = new ArrayList<>();
        int presentationOffset = -1;

        if (rootChild != -1) {
            if (rootChild <= 0 || rootChild >= entryCount) {
                FormatErrors.throwUnsupported();
                return null;
            }
            entryStack.push((rootChild << 1) | 1);
        }

        while (!entryStack.isEmpty()) {
            int encodedEntry = entryStack.pop();
            int entryId = encodedEntry >>> 1;
            boolean hasOverflow = (encodedEntry & 1) != 0;
            if (entryId <= 0 || entryId >= entryCount || visited[entryId]) {
                FormatErrors.throwUnsupported();
                return null;
            }
            visited[entryId] = true;

            int entryOffset = entryId << 7;
            int objectType = directoryBytes[entryOffset + 66] & 0xFF;
            int storedNameSize = readUInt16(directoryBytes, entryOffset + 64);
            if ((objectType != 1 && objectType != 2) || storedNameSize < 2 || storedNameSize > 64 || (storedNameSize & 1) != 0 || readUInt16(directoryBytes, entryOffset + storedNameSize - 2) != 0) {
                FormatErrors.throwUnsupported();
                return null;
            }
            String entryName = new String(directoryBytes, entryOffset, storedNameSize - 2, StandardCharsets.UTF_16LE);
            if (entryName.indexOf(0) >= 0) {
                FormatErrors.throwUnsupported();
                return null;
            }

            int leftSibling = readInt32(entryOffset + 68, directoryBytes);
            int rightSibling = readInt32(entryOffset + 72, directoryBytes);
            int[] siblings = new int[]{leftSibling, rightSibling};
            for (int sibling : siblings) {
                if (sibling != -1) {
                    if (sibling <= 0 || sibling >= entryCount) {
                        FormatErrors.throwUnsupported();
                        return null;
                    }
                    entryStack.push((sibling << 1) | (hasOverflow ? 1 : 0));
                }
            }

            int child = readInt32(entryOffset + 76, directoryBytes);
            if (objectType == 1 && child != -1) {
                if (child <= 0 || child >= entryCount) {
                    FormatErrors.throwUnsupported();
                    return null;
                }
                entryStack.push(child << 1);
            } else if (objectType == 2 && child != -1) {
                FormatErrors.throwUnsupported();
                return null;
            }

            if (objectType == 2) {
                streamEntryOffsets.add(entryOffset);
            }
            if (hasOverflow && entryName.matches("\u0002OlePres[0-9]{3}")) {
                if (objectType != 2 || presentationOffset != -1) {
                    FormatErrors.throwUnsupported();
                    return null;
                }
                presentationOffset = entryOffset;
            }
        }

        if (presentationOffset == -1) {
            return null;
        }

        int miniStreamLength = CompoundDocumentReader.readStreamSize(120, directoryBytes);
        byte[] miniStream = compoundReader.readChain(readInt32(116, directoryBytes), miniStreamLength, 4_194_304, true);
        byte[] miniFatBytes = compoundReader.readChain(compoundReader.firstMiniFatSector, compoundReader.miniFatSectorCount * sectorSize, 4_194_304, true);
        int miniSectorCount = miniFatBytes.length / 4;
        int[] miniFat = new int[miniSectorCount];
        boolean[] usedMiniSectors = new boolean[miniSectorCount];
        for (int i = 0; i < miniSectorCount; i++) {
            miniFat[i] = readInt32(i * 4, miniFatBytes);
        }

        byte[] presentationStream = null;
        for (int entryOffset : streamEntryOffsets) {
            int streamSize = CompoundDocumentReader.readStreamSize(entryOffset + 120, directoryBytes);
            int start = readInt32(entryOffset + 116, directoryBytes);
            if (streamSize < 4096 && streamSize != 0) {
                int sectorCount = (streamSize + 63) / 64;
                byte[] streamBytes = entryOffset == presentationOffset ? new byte[streamSize] : null;
                int sector = start;
                for (int i = 0; i < sectorCount; i++) {
                    if (sector < 0 || sector >= miniSectorCount || usedMiniSectors[sector] || ((long) sector * 64) + 64 > miniStream.length) {
                        FormatErrors.throwUnsupported();
                        return null;
                    }
                    usedMiniSectors[sector] = true;
                    int copyStart = i * 64;
                    int copyLength = Math.min(64, streamSize - copyStart);
                    if (streamBytes != null) {
                        System.arraycopy(miniStream, sector * 64, streamBytes, copyStart, copyLength);
                    }
                    sector = miniFat[sector];
                }
                if (sector != -2) {
                    FormatErrors.throwUnsupported();
                    return null;
                }
                if (entryOffset == presentationOffset) {
                    presentationStream = streamBytes;
                }
            } else {
                byte[] streamBytes = compoundReader.readChain(start, streamSize, 4_194_304, entryOffset == presentationOffset);
                if (entryOffset == presentationOffset) {
                    presentationStream = streamBytes;
                }
            }
        }
        if (presentationStream == null || presentationStream.length == 0) {
            FormatErrors.throwUnsupported();
            return null;
        }

        ByteReader reader = new ByteReader(presentationStream);
        long formatMarker = reader.readUInt32();
        String oleTypeHint = null;
        long format;
        if (formatMarker == 0xFFFFFFFFL || formatMarker == 0xFFFFFFFEL) {
            format = reader.readUInt32();
        } else if (formatMarker > 0 && formatMarker <= 0x201) {
            format = 0;
            oleTypeHint = reader.readString((int) formatMarker);
        } else {
            FormatErrors.throwUnsupported();
            return null;
        }
        if (reader.readUInt32() != 4 || reader.readUInt32() != 1 || reader.readUInt32() != 0xFFFFFFFFL) {
            FormatErrors.throwUnsupported();
            return null;
        }
        reader.readUInt32();
        reader.readUInt32();
        long enhancedWidth = reader.readInt32();
        long enhancedHeight = reader.readInt32();
        byte[] imageData = reader.readBytes(reader.readLength());
        if (format == 0x03 && presentationStream.length - reader.position == 18) {
            reader.skip(18);
            reader.position += 18;
        }
        if (presentationStream.length - reader.position != 0) {
            FormatErrors.throwUnsupported();
            return null;
        }

        int requestedWidth = 0;
        int heightFromEmu = 0;
        if (format == 0x0E) {
            requestedWidth = emuToDpi(enhancedWidth);
            heightFromEmu = emuToDpi(Math.abs(enhancedHeight));
        }
        return createPicture(format, oleTypeHint, imageData, requestedWidth, heightFromEmu);
    }

    public static Picture convertDibToWmf(byte[] dibData) {
        ByteReader reader = new ByteReader(dibData);
        long headerSize = reader.readUInt32();
        int widthValue;
        int heightValue;
        if (headerSize == 40) {
            widthValue = reader.readInt32();
            heightValue = reader.readInt32();
        } else if (headerSize == 12) {
            reader.skip(2);
            widthValue = readUInt16(dibData, reader.position);
            reader.position += 2;
            reader.skip(2);
            heightValue = readUInt16(dibData, reader.position);
            reader.position += 2;
        } else {
            FormatErrors.throwUnsupported();
            return null;
        }
        long absHeight = Math.abs((long) heightValue);
        if (widthValue <= 0 || widthValue > 16_384 || absHeight <= 0 || absHeight > 16_384 || dibData.length > 4_194_232) {
            FormatErrors.throwUnsupported();
            return null;
        }

        // Builds a WMF header followed by one record that embeds the DIB and a closing record.
        int height = (int) absHeight;
        int recordedDibLength = dibData.length + (dibData.length & 1);
        int fileLength = 72 + recordedDibLength;
        byte[] wmf = new byte[fileLength];
        writeUInt16(0, 0x0001, wmf);
        writeUInt16(2, 0x0009, wmf);
        writeUInt16(4, 0x0300, wmf);
        writeUInt32(6, fileLength / 2, wmf);
        writeUInt32(12, (28 + recordedDibLength) / 2, wmf);
        writeUInt32(18, 5, wmf);
        writeUInt16(22, 0x020B, wmf);
        writeUInt32(28, 5, wmf);
        writeUInt16(32, 0x020C, wmf);
        writeUInt16(34, height, wmf);
        writeUInt16(36, widthValue, wmf);
        writeUInt32(38, (28 + recordedDibLength) / 2, wmf);
        writeUInt16(42, 0x0F43, wmf);
        writeUInt32(44, 0x00CC0020, wmf);
        writeUInt16(50, height, wmf);
        writeUInt16(52, widthValue, wmf);
        writeUInt16(58, height, wmf);
        writeUInt16(60, widthValue, wmf);
        System.arraycopy(dibData, 0, wmf, 66, dibData.length);
        writeUInt32(66 + recordedDibLength, 3, wmf);
        return new Picture("wmf", wmf, widthValue, height);
    }

    public static Picture parseOleClipboardImage(byte[] oleData) {
        ByteReader reader = new ByteReader(oleData);
        reader.readUInt32();
        if (reader.readUInt32() != 2) {
            FormatErrors.throwUnsupported();
            return null;
        }
        reader.readString();
        reader.readString();
        reader.readString();
        byte[] nativeData = reader.readBytes(reader.readLength());
        reader.readUInt32();
        long type = reader.readUInt32();
        if (type == 0) {
            if (oleData.length - reader.position != 0) {
                FormatErrors.throwUnsupported();
                return null;
            }
            return isOleCompoundFile(nativeData) ? parseOleCompoundImage(nativeData) : null;
        }
        if (type != 5) {
            FormatErrors.throwUnsupported();
            return null;
        }
        Picture picture;
        String typeName = reader.readString();
        if ("METAFILEPICT".equals(typeName) || "DIB".equals(typeName)) {
            long requestedWidth = reader.readInt32();
            long requestedHeight = reader.readInt32();
            if (requestedWidth <= 0 || requestedHeight >= 0 || requestedHeight == Integer.MIN_VALUE) {
                FormatErrors.throwUnsupported();
                return null;
            }
            int payloadLength = reader.readLength();
            if ("METAFILEPICT".equals(typeName)) {
                if (payloadLength < 8) {
                    FormatErrors.throwUnsupported();
                    return null;
                }
                reader.skip(8);
                reader.position += 8;
                picture = new Picture("wmf", reader.readBytes(payloadLength - 8), 0, 0);
            } else {
                picture = convertDibToWmf(reader.readBytes(payloadLength));
            }
        } else if ("BITMAP".equals(typeName)) {
            return null;
        } else {
            long embeddedType = reader.readUInt32();
            String embeddedTypeName = null;
            if (embeddedType == 0) {
                int embeddedLength = reader.readLength();
                int embeddedNameStart = reader.position;
                embeddedTypeName = reader.readString();
                if (reader.position - embeddedNameStart != embeddedLength) {
                    FormatErrors.throwUnsupported();
                    return null;
                }
            }
            picture = createPicture(embeddedType, embeddedTypeName, reader.readBytes(reader.readLength()), 0, 0);
        }
        if (oleData.length - reader.position != 0) {
            FormatErrors.throwUnsupported();
            return null;
        }
        return picture;
    }

    public static int emuToDpi(long emu) {
        if (emu <= 0 || emu > Integer.MAX_VALUE) {
            return 0;
        }
        return (int) Math.max(1, Math.min(8192, Math.round((emu * 96.0d) / 2540.0d)));
    }

    public static int readUInt16(byte[] data, int offset) {
        if (offset < 0 || offset > data.length - 2) {
            FormatErrors.throwUnsupported();
            return 0;
        }
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
    }

    public static int readInt32(int offset, byte[] data) {
        return readUInt16(data, offset) | (readUInt16(data, offset + 2) << 16);
    }

    public static void writeUInt16(int offset, int value, byte[] data) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >>> 8);
    }

    public static void writeUInt32(int offset, int value, byte[] data) {
        writeUInt16(offset, value, data);
        writeUInt16(offset + 2, value >>> 16, data);
    }

    public static boolean isWhitespace(char current) {
        return current == ' ' || current == '\t' || current == '\r' || current == '\n';
    }

    public static byte[] decodeObjectData(int start, int end, String rtf) {
        if (rtf == null || start < 0 || end > rtf.length() || start >= end || rtf.charAt(start++) != '{' || rtf.charAt(end - 1) != '}') {
            FormatErrors.throwUnsupported();
            return null;
        }
        while (start < end - 1 && isWhitespace(rtf.charAt(start))) {
            start++;
        }
        if (start + 2 <= end - 1 && rtf.startsWith("\\*", start)) {
            start += 2;
        }
        while (start < end - 1 && isWhitespace(rtf.charAt(start))) {
            start++;
        }
        if (!rtf.startsWith("\\objdata", start)) {
            FormatErrors.throwUnsupported();
            return null;
        }
        start += 8;
        if (start < end - 1
                && (rtf.charAt(start) >= 'A' && rtf.charAt(start) <= 'Z' || rtf.charAt(start) >= 'a' && rtf.charAt(start) <= 'z')) {
            FormatErrors.throwUnsupported();
            return null;
        }
        if (start < end - 1
                && (rtf.charAt(start) >= '0' && rtf.charAt(start) <= '9' || rtf.charAt(start) == '-')) {
            FormatErrors.throwUnsupported();
            return null;
        }

        if (start < end - 1 && rtf.charAt(start) == ' ') {
            start++;
        }
        while (start < end - 1 && isWhitespace(rtf.charAt(start))) {
            start++;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (start < end - 1 && rtf.startsWith("\\bin", start)) {
            start += 4;
            int digitsStart = start;
            long binarySize = 0;
            while (start < end - 1 && rtf.charAt(start) >= '0' && rtf.charAt(start) <= '9') {
                binarySize = binarySize * 10 + (rtf.charAt(start) - '0');
                if (binarySize > 4_194_304) {
                    FormatErrors.throwUnsupported();
                    return null;
                }
                start++;
            }
            if (digitsStart == start || start >= end - 1 || rtf.charAt(start++) != ' ' || binarySize <= 0 || start + binarySize > end - 1) {
                FormatErrors.throwUnsupported();
                return null;
            }
            for (long i = 0; i < binarySize; i++) {
                char current = rtf.charAt(start++);
                if (current > 255) {
                    FormatErrors.throwUnsupported();
                    return null;
                }
                output.write((byte) current);
            }
            while (start < end - 1 && isWhitespace(rtf.charAt(start))) {
                start++;
            }
            if (start != end - 1) {
                FormatErrors.throwUnsupported();
                return null;
            }
        } else {
            int highNibble = -1;
            for (; start < end - 1; start++) {
                char current = rtf.charAt(start);
                if (isWhitespace(current)) {
                    continue;
                }
                int value = current >= '0' && current <= '9'
                        ? current - '0'
                        : current >= 'a' && current <= 'f'
                        ? current - 'a' + 10
                        : current >= 'A' && current <= 'F'
                        ? current - 'A' + 10
                        : -1;
                if (value < 0) {
                    FormatErrors.throwUnsupported();
                    return null;
                }
                if (highNibble < 0) {
                    highNibble = value;
                } else {
                    if (output.size() >= 4_194_304) {
                        FormatErrors.throwUnsupported();
                        return null;
                    }
                    output.write((highNibble << 4) + value);
                    highNibble = -1;
                }
            }
            if (highNibble >= 0) {
                FormatErrors.throwUnsupported();
                return null;
            }
        }
        byte[] result = output.toByteArray();
        if (result.length == 0) {
            FormatErrors.throwUnsupported();
            return null;
        }
        return result;
    }
}
