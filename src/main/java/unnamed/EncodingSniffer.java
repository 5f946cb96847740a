/*
 * Decides which charset and byte order mark length to use for a text file, then opens a reader
 * positioned after the mark. detectEncoding examines a 64 KiB prefix and tries each step in turn:
 * a byte order mark, a caller-chosen encoding checked against that mark, a mark-less UTF-16 "<?",
 * an XML or HTML meta charset declaration, and a byte-pair UTF-16 heuristic. After those come a
 * strict UTF-8 decode of the whole file and finally a CharsetDetector with a check for Persian
 * windows-1256 text. The long read loops call checkCancelled, so an interrupted thread stops the
 * load.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EncodingSniffer {
   public static final Pattern encodingPattern = Pattern.compile("(?:\\A\\s*<\\?xml\\b[^>]{0,1000}?\\bencoding\\s*=\\s*['\"]|<meta\\b[^>]{0,1000}?\\bcharset\\s*=\\s*['\"]?)([a-zA-Z0-9_.-]+)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

   public static void checkCancelled() {
      // isInterrupted leaves the flag set, so later checks on the same thread keep failing.
      if (Thread.currentThread().isInterrupted()) {
         TypeSwitch.throwInterrupted("Source load cancelled");
      }
   }

   public static EncodingResult detectEncoding(File file, String selectedEncoding) throws IOException {
      byte[] buffer = new byte[65536];
      int length;
      try (InputStream input = new FileInputStream(file)) {
         length = 0;

         while (true) {
            // Keeps filling the prefix buffer until it holds 65536 bytes or the stream ends,
            // because a single read may return fewer bytes.
            if (length >= 65536) {
               break;
            }

            int read = input.read(buffer, length, 65536 - length);
            if (read == -1) {
               break;
            }

            checkCancelled();
            length += read;
         }
      }

      // Byte order marks
      String declaredCharset = null;
      int bomSize;
      // Four-byte marks are tested before the two-byte UTF-16 ones because the UTF-32LE mark FF FE
      // 00 00 begins with the UTF-16LE mark FF FE.
      if (length >= 4 && buffer[0] == 0 && buffer[1] == 0 && buffer[2] == -2 && buffer[3] == -1) {
         declaredCharset = Charset.forName("UTF-32BE").name();
         bomSize = 4;
      } else if (length >= 4 && buffer[0] == -1 && buffer[1] == -2 && buffer[2] == 0 && buffer[3] == 0) {
         declaredCharset = Charset.forName("UTF-32LE").name();
         bomSize = 4;
      } else if (length >= 3 && buffer[0] == -17 && buffer[1] == -69 && buffer[2] == -65) {
         declaredCharset = StandardCharsets.UTF_8.name();
         bomSize = 3;
      } else if (length >= 2 && buffer[0] == -1 && buffer[1] == -2) {
         declaredCharset = StandardCharsets.UTF_16LE.name();
         bomSize = 2;
      } else if (length >= 2 && buffer[0] == -2 && buffer[1] == -1) {
         declaredCharset = StandardCharsets.UTF_16BE.name();
         bomSize = 2;
      } else {
         bomSize = 0;
      }

      if (selectedEncoding != null) {
         Charset selected;
         try {
            selected = Charset.forName(selectedEncoding);
         } catch (IllegalArgumentException e) {
            // Illegal and unsupported names both arrive as IllegalArgumentException subclasses,
            // and both become an EncodingException.
            throw new EncodingException("Unsupported text encoding");
         }

         // A generic UTF-16 or UTF-32 choice is accepted with a mark of the same family; for
         // example, selecting UTF-16 on a file starting FF FE yields UTF-16LE with a mark length
         // of 2.
         if (declaredCharset != null
            && !selected.equals(Charset.forName(declaredCharset))
            && (!selected.name().equals("UTF-16") || !declaredCharset.startsWith("UTF-16"))
            && (!selected.name().equals("UTF-32") || !declaredCharset.startsWith("UTF-32"))) {
            throw new EncodingException("Selected encoding conflicts with the document BOM");
         }

         return new EncodingResult(declaredCharset == null ? selected : Charset.forName(declaredCharset), bomSize);
      }

      // "<?" written in UTF-16 without a BOM
      if (declaredCharset == null && length >= 4 && buffer[0] == 0 && buffer[1] == 60 && buffer[2] == 0 && buffer[3] == 63) {
         // These bytes are content rather than a mark, so bomSize stays 0 and the reader keeps
         // them.
         declaredCharset = StandardCharsets.UTF_16BE.name();
      } else if (declaredCharset == null && length >= 4 && buffer[0] == 60 && buffer[1] == 0 && buffer[2] == 63 && buffer[3] == 0) {
         declaredCharset = StandardCharsets.UTF_16LE.name();
      }

      String detected = "";
      if (declaredCharset == null) {
         // ISO-8859-1 maps every byte to one char, so the first 8192 bytes can always be searched
         // without decoding errors.
         String header = new String(buffer, 0, Math.min(length, 8192), StandardCharsets.ISO_8859_1);
         Matcher m = encodingPattern.matcher(header);
         if (m.find()) {
            try {
               declaredCharset = Charset.forName("".equalsIgnoreCase(m.group(1)) ? "" : m.group(1)).name();
            } catch (IllegalArgumentException e) {
               // An unknown declared name is ignored, and the later heuristics run instead.
               declaredCharset = null;
            }
         }
      }

      // UTF-16 without a BOM: most bytes on one side of each pair are zero
      if (declaredCharset == null && length >= 8) {
         int pairs = length / 2;
         boolean[] littleEndian = new boolean[]{true, false};

         for (boolean littleEndianCandidate : littleEndian) {
            // For the little-endian candidate, which is tried first, the high byte is the second
            // of each pair; for big-endian it is the first.
            int leadingOffset = littleEndianCandidate ? 1 : 0;
            int nulCount = 0;
            int variationCount = 0;

            for (int i = 0; i < pairs; i++) {
               int high = buffer[(i << 1) + leadingOffset] & 0xFF;
               int low = buffer[(i << 1) + (leadingOffset ^ 1)] & 0xFF;
               // High bytes of 0 or 6 cover characters below U+0100 and the U+0600 block, so Latin
               // and Arabic-script text both count.
               if (high == 0 || high == 6) {
                  nulCount++;
               }

               if (low != 0 && low != 6) {
                  variationCount++;
               }
            }

            // Both thresholds must hold: with 1000 pairs, at least 900 high bytes must be 0 or 6
            // and at least 750 low bytes must be neither.
            if (!((double)nulCount < (double)pairs * 0.9) && !((double)variationCount < (double)pairs * 0.75)) {
               Charset encoding = littleEndianCandidate ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_16BE;

               try {
                  // Only pairs << 1 bytes are decoded, which drops an odd final byte, and any
                  // malformed sequence makes the candidate fail.
                  String utf16 = encoding.newDecoder()
                     .onMalformedInput(CodingErrorAction.REPORT)
                     .onUnmappableCharacter(CodingErrorAction.REPORT)
                     .decode(ByteBuffer.wrap(buffer, 0, pairs << 1))
                     .toString();

                  boolean hasControl = false;

                  for (int i = 0; i < utf16.length(); i++) {
                     char ch = utf16.charAt(i);
                     // Control characters other than newline, carriage return and tab reject the
                     // candidate even when decoding succeeds.
                     if (Character.isISOControl(ch) && ch != '\n' && ch != '\r' && ch != '\t') {
                        hasControl = true;
                        break;
                     }
                  }

                  if (!hasControl) {
                     declaredCharset = encoding.name();
                     break;
                  }
               } catch (CharacterCodingException e) {
               }
            }
         }
      }

      if (declaredCharset == null) {
         CharsetDecoder strictUtf8 = StandardCharsets.UTF_8
            .newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT);

         // The whole file, not just the prefix, must decode as strict UTF-8 before UTF-8 is
         // chosen.
         try (Reader reader = new InputStreamReader(new FileInputStream(file), strictUtf8)) {
            char[] chars = new char[16384];

            while (reader.read(chars) != -1) {
               checkCancelled();
            }

            declaredCharset = StandardCharsets.UTF_8.name();
         } catch (CharacterCodingException notUtf8) {
            CharsetDetector detector = new CharsetDetector();
            byte[] detectedBuffer = new byte[16384];

            try (InputStream detectorInput = new FileInputStream(file)) {
               // The detector is fed 16 KiB chunks until it reports done or the file ends.
               while (!detector.done) {
                  int read = detectorInput.read(detectedBuffer);
                  if (read == -1) {
                     break;
                  }

                  checkCancelled();
                  detector.feed(read, detectedBuffer);
               }
            }

            detector.finish();
            detected = detector.detectedCharset;
            if ("".equalsIgnoreCase(detected)) {
               detected = "";
            }

            Charset charset;

            try {
               // A null or unsupported detector result falls back to UTF-8.
               charset = detected == null ? StandardCharsets.UTF_8 : Charset.forName(detected);
            } catch (IllegalArgumentException e) {
               charset = StandardCharsets.UTF_8;
            }

            // Persian text stored as windows-1256
            String windows1256Text = new String(buffer, 0, length, Charset.forName("windows-1256"));
            boolean hasMarkerChar = false;
            int arabicCount = 0;
            int unexpectedCount = 0;

            // Counts characters in the U+0600 to U+06FF block against other non-ASCII,
            // non-whitespace characters, with two code points excepted.
            for (int i = 0; i < windows1256Text.length(); i++) {
               char ch = windows1256Text.charAt(i);
               if (ch >= '\u0600' && ch <= '\u06FF') {
                  arabicCount++;
               } else if (ch > 127 && !Character.isWhitespace(ch) && ch != 8204 && ch != 8205) {
                  unexpectedCount++;
               }

               if ("".indexOf(ch) >= 0) {
                  hasMarkerChar = true;
               }
            }

            // Requires at least 12 such characters and no more than one unexpected character per
            // ten of them; with 50 of them, up to 5 unexpected ones are allowed.
            if (hasMarkerChar && arabicCount >= 12 && unexpectedCount <= arabicCount / 10) {
               // Two Arabic letters are replaced by their Persian forms before the tokens are
               // compared with a list of common Persian words, at least three of which must match.
               String normalized = windows1256Text.replace('\u064a', '\u06cc').replace('\u0643', '\u06a9');
               int matches = 0;

               for (String token : normalized.split("")) {
                  if (!token.isEmpty() && " \u0633\u0644\u0627\u0645 \u0645\u062a\u0646 \u0641\u0627\u0631\u0633\u06cc \u06af\u0632\u0627\u0631\u0634 \u0627\u0633\u062a \u0627\u06cc\u0646 \u0628\u0631\u0627\u06cc \u0631\u0627 \u062f\u0631 \u0628\u0647 \u0627\u0645\u0631\u0648\u0632 \u0622\u0645\u0627\u062f\u0647 ".contains(" " + token + " ")) {
                     matches++;
                  }
               }

               if (matches >= 3) {
                  charset = Charset.forName("windows-1256");
               }
            }

            declaredCharset = charset.name();
         }
      }

      checkCancelled();
      // Every path that reaches this point has set a charset name, so forName receives a non-null
      // value.
      return new EncodingResult(Charset.forName(declaredCharset), bomSize);
   }

   public static BufferedReader openReader(File file, String selectedEncoding) throws IOException {
      EncodingResult result = detectEncoding(file, selectedEncoding);
      checkCancelled();
      InputStream stream = new FileInputStream(file);

      try {
         // The mark is skipped one byte at a time, using the length detectEncoding found, so the
         // reader never sees it.
         for (int i = 0; i < result.bomLength; i++) {
            stream.read();
         }

         InputStreamReader reader = new InputStreamReader(stream, result.charset);
         return new BufferedReader(reader, 16384);
      } catch (RuntimeException | IOException e) {
         // The stream is closed only on failure; on success the returned reader owns it.
         stream.close();
         throw e;
      }
   }
}
