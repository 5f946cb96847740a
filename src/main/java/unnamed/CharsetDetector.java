/*
 * Guesses a text encoding from byte chunks passed to feed, then finish picks a result into
 * detectedCharset. A byte-order mark in the first chunk decides at once. Otherwise each byte moves
 * probeState from 7-bit input to escape-sequence mode or to high-bit mode, and that state chooses
 * which lazily built probers get the chunk. Once done is set, later feeds are ignored until reset.
 * The static helpers hand whole-file work to EncodingSniffer.
 */
package unnamed;

public final class CharsetDetector {
  /**
   * Three slots filled lazily: two single-byte probers in slots 0 and 1, then the UTF-8 prober in
   * slot 2; they stay null until a high-bit byte is seen.
   */
  public final CharsetProber[] probers;

  public CharsetDetector() {
    pureAscii = true;
    escProber = null;
    probers = new CharsetProber[3];
    reset();
  }

  /**
   * Clears detection state and resets any probers already built, keeping them for reuse; pureAscii
   * is left as it is.
   */
  public final void reset() {
    done = false;
    checkingBom = true;
    detectedCharset = null;
    gotData = false;
    probeState = 1;
    lastByte = 0;
    if (escProber != null) {
      escProber.reset();
    }
    for (int i = 0; i < probers.length; i++) {
      if (probers[i] != null) {
        probers[i].reset();
      }
    }
  }

  /**
   * Only the first len bytes of buf are scanned; len of zero still clears checkingBom, so a later
   * chunk gets no BOM test.
   */
  public final void feed(int len, byte[] buf) {
    if (done) {
      return;
    }
    if (len > 0) {
      gotData = true;
    }
    if (checkingBom) {
      checkingBom = false;
      // The BOM is tested only when the first chunk has at least four bytes, so a three-byte UTF-8
      // mark alone is not matched. For example, EF BB BF 41 gives UTF-8 and ends detection.
      if (len > 3) {
        String encoding = null;
        if (buf.length > 3) {
          int b1 = buf[0] & 0xFF;
          int b2 = buf[1] & 0xFF;
          int b3 = buf[2] & 0xFF;
          int b4 = buf[3] & 0xFF;
          switch (b1) {
          case 0xEF:
            if (b2 == 0xBB && b3 == 0xBF) {
              encoding = ParserCharsetNames.UTF_8;
            }
            break;
          case 0xFE:
            if (b2 == 0xFF && b3 == 0x00 && b4 == 0x00) {
              encoding = ParserCharsetNames.UCS_4_3412;
            } else if (b2 == 0xFF) {
              encoding = ParserCharsetNames.UTF_16BE;
            }
            break;
          case 0x00:
            if (b2 == 0x00 && b3 == 0xFE && b4 == 0xFF) {
              encoding = ParserCharsetNames.UTF_32BE;
            } else if (b2 == 0x00 && b3 == 0xFF && b4 == 0xFE) {
              encoding = ParserCharsetNames.UCS_4_2143;
            }
            break;
          case 0xFF:
            if (b2 == 0xFE && b3 == 0x00 && b4 == 0x00) {
              encoding = ParserCharsetNames.UTF_32LE;
            } else if (b2 == 0xFE) {
              encoding = ParserCharsetNames.UTF_16LE;
            }
            break;
          }
        }
        if (encoding != null) {
          detectedCharset = encoding;
          done = true;
          return;
        }
      }
    }
    for (int i = 0; i < len; i++) {
      byte b = buf[i];
      int bx = b & 0xFF;
      // A high-bit byte other than 0xA0 switches to high-bit mode for good and drops any escape
      // prober; later 7-bit bytes never switch back.
      if ((b & 0x80) != 0 && bx != 0xA0) {
        if (probeState != 3) {
          probeState = 3;
          if (escProber != null) {
            escProber = null;
          }
          if (probers[0] == null) {
            probers[0] = new SingleByteCharsetProber((byte) 0);
          }
          if (probers[1] == null) {
            probers[1] = new SingleByteCharsetProber((byte) 1);
          }
          if (probers[2] == null) {
            Utf8CharsetProber uprober = new Utf8CharsetProber();
            // The counts array is set before reset so the reset has an array to work on.
            uprober.counts = new int[4];
            uprober.reset();
            probers[2] = uprober;
          }
        }
      } else {
        if (probeState == 1) {
          // An ESC byte, or '{' right after '~', moves 7-bit input into escape mode.
          if (bx == 0x1B || (bx == 0x7B && lastByte == 0x7E)) {
            probeState = 2;
          }
        }
        if (probeState == 1) {
          // Once a byte outside printable ASCII, tab, LF or CR is seen, pureAscii stays false.
          if (pureAscii) {
            pureAscii = bx >= 0x20 && bx <= 0x7E
                || bx == 0x0A
                || bx == 0x0D
                || bx == 0x09;
          }
        }
        lastByte = b;
      }
    }
    // The escape prober gets the whole chunk, not just the bytes after the escape.
    if (probeState == 2) {
      if (escProber == null) {
        EscCharsetProber prober = new EscCharsetProber();
        StateMachine[] machines = new StateMachine[4];
        prober.stateMachines = machines;
        machines[0] = new StateMachine(EscCharsetProber.FIRST_MODEL);
        machines[1] = new StateMachine(EscCharsetProber.SECOND_MODEL);
        machines[2] = new StateMachine(EscCharsetProber.THIRD_MODEL);
        machines[3] = new StateMachine(EscCharsetProber.FOURTH_MODEL);
        prober.reset();
        escProber = prober;
      }
      escProber.process(len, buf);
      if (escProber.charsetName != null) {
        done = true;
        detectedCharset = escProber.charsetName;
      }
    } else if (probeState == 3) {
      // Probers are polled in slot order, so the first to settle wins and the later ones do not
      // see this chunk.
      for (int i = 0; i < probers.length; i++) {
        int st = probers[i].process(len, buf);
        // 2: the prober has settled on its charset
        if (st == 2) {
          done = true;
          detectedCharset = probers[i].getName();
          return;
        }
      }
    }
  }

  /**
   * Call after the last feed; without it a result that no prober settled on is never chosen.
   */
  public final void finish() {
    pickBestCharset();
  }

  /**
   * Whole-file detection, reading and cancellation checks are handed straight to EncodingSniffer.
   */
  public static EncodingResult detect(java.io.File file, String selectedEncoding) throws java.io.IOException {
    return EncodingSniffer.detectEncoding(file, selectedEncoding);
  }

  public static java.io.BufferedReader openReader(java.io.File file, String selectedEncoding) throws java.io.IOException {
    return EncodingSniffer.openReader(file, selectedEncoding);
  }

  public static void checkCancelled() {
    EncodingSniffer.checkCancelled();
  }

  /**
   * Does nothing if no bytes were fed. In high-bit mode it takes the prober with the highest
   * threshold, keeping the earlier one on ties. For example, thresholds 0.1, 0.5 and 0.3 pick slot
   * 1 because 0.5 is above 0.2. If none is above 0.2, detectedCharset stays null.
   */
  public final void pickBestCharset() {
    if (!gotData) {
      return;
    }
    if (detectedCharset != null) {
      done = true;
      return;
    }
    if (probeState == 3) {
      float bestConf = 0.0f;
      int bestProber = 0;
      for (int i = 0; i < probers.length; i++) {
        float cf = probers[i].getThreshold();
        if (cf > bestConf) {
          bestConf = cf;
          bestProber = i;
        }
      }
      if (bestConf > 0.2f) {
        detectedCharset = probers[bestProber].getName();
      }
    } else if (probeState == 1) {
      // Escape mode that never settled leaves detectedCharset null here.
      if (pureAscii) {
        detectedCharset = ParserCharsetNames.US_ASCII;
      }
    }
  }

  /** 1: only 7-bit input so far, 2: an escape sequence was seen, 3: high-bit bytes were seen. */
  public int probeState;
  public boolean pureAscii;
  public byte lastByte;
  public EscCharsetProber escProber;
  public boolean done;
  public boolean checkingBom;
  public boolean gotData;
  public String detectedCharset;
}
