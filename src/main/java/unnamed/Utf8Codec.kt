/*
 * Converts between UTF-8 bytes and strings, with kind choosing the implementation. Kind 0 runs
 * hand-written loops that check each byte sequence and throw MalformedInputException or
 * UnpairedSurrogateException on bad input. Any other kind decodes through the JDK UTF-8 charset
 * and encodes through UnsafeBytes.putByte. Both encoders fill a caller-given window of a byte
 * array and return the index just past the last byte written. The companion adds helpers that wait
 * on lists of Deferred values and Jobs.
 */
package unnamed

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

class Utf8Codec(

    private val kind: Byte,
) {

    /**
     * Decodes size bytes from index. After a leading ASCII run, each sequence is classified by its
     * signed lead byte: non-negative is ASCII, below -32 starts two bytes, below -16 starts three,
     * and the rest start four.
     */
    @Throws(MalformedInputException::class)
    fun decodeUtf8(index: Int, size: Int, bytes: ByteArray): String = when (kind) {
        0.toByte() -> {
            // An OR of ints is negative exactly when one of them is, so one test rejects a
            // negative index, a negative size or a range past the end; e.g. length 4, index 2,
            // size 3 gives 4 - 2 - 3 = -1.
            if ((index or size or (bytes.size - index - size)) < 0) {
                throw ArrayIndexOutOfBoundsException(
                    String.format("buffer length=%d, index=%d, size=%d", bytes.size, index, size),
                )
            }

            var offset = index
            val limit = offset + size
            // Each byte yields at most one char, and four-byte sequences give two chars, so size
            // chars always suffice; resultPos marks how many were used.
            val chars = CharArray(size)
            var resultPos = 0

            // Fast path for a leading run of ASCII bytes.
            while (offset < limit) {
                val b = bytes[offset].toInt()
                if (b < 0) {
                    break
                }
                offset++
                chars[resultPos++] = b.toChar()
            }

            while (offset < limit) {
                val byte1 = bytes[offset++].toInt()
                // After an ASCII byte, the inner loop copies the rest of that ASCII run without
                // dispatching on each lead byte again.
                if (byte1 >= 0) {
                    chars[resultPos++] = byte1.toChar()
                    while (offset < limit) {
                        val b = bytes[offset].toInt()
                        if (b < 0) {
                            break
                        }
                        offset++
                        chars[resultPos++] = b.toChar()
                    }
                } else if (byte1 < -32) {
                    if (offset >= limit) {
                        throw MalformedInputException.invalidUtf8()
                    }
                    val byte2 = bytes[offset++]
                    // Leads -64 and -63 (0xC0, 0xC1) could only encode values below 0x80, an
                    // overlong form, so they are rejected.
                    if (byte1 < -62 || TimeoutScheduler.isNotUtf8Continuation(byte2)) {
                        throw MalformedInputException.invalidUtf8()
                    }
                    // Example: bytes 0xC3 0xA9 give (3 shl 6) or 0x29 = 233, the char é.
                    chars[resultPos++] = (((byte1 and 0x1f) shl 6) or (byte2.toInt() and 0x3f)).toChar()
                } else if (byte1 < -16) {
                    if (offset >= limit - 1) {
                        throw MalformedInputException.invalidUtf8()
                    }
                    val byte2 = bytes[offset++]
                    val byte3 = bytes[offset++]
                    // Rejects lead 0xE0 with a second byte below 0xA0, which is overlong, and lead
                    // 0xED with a second byte of 0xA0 or more, which would decode to a surrogate.
                    if (TimeoutScheduler.isNotUtf8Continuation(byte2) ||
                        (byte1 == -32 && byte2 < -96) ||
                        (byte1 == -19 && byte2 >= -96) ||
                        TimeoutScheduler.isNotUtf8Continuation(byte3)
                    ) {
                        throw MalformedInputException.invalidUtf8()
                    }
                    chars[resultPos++] = (
                        ((byte1 and 0xf) shl 12) or
                            ((byte2.toInt() and 0x3f) shl 6) or
                            (byte3.toInt() and 0x3f)
                        ).toChar()
                } else {
                    if (offset >= limit - 2) {
                        throw MalformedInputException.invalidUtf8()
                    }
                    val byte2 = bytes[offset++]
                    val byte3 = bytes[offset++]
                    val byte4 = bytes[offset++]
                    // byte1 shl 28 maps leads 0xF0..0xF4 to 0 through 0x40000000 and any higher
                    // lead to 0x50000000 or a negative value. Adding byte2 + 112 leaves bits 30
                    // and up clear only for F0 with byte2 at least 0x90, F1..F3, and F4 with byte2
                    // at most 0x8F. This keeps code points in U+10000..U+10FFFF.
                    if (TimeoutScheduler.isNotUtf8Continuation(byte2) ||
                        ((byte2 + 112 + (byte1 shl 28)) shr 30) != 0 ||
                        TimeoutScheduler.isNotUtf8Continuation(byte3) ||
                        TimeoutScheduler.isNotUtf8Continuation(byte4)
                    ) {
                        throw MalformedInputException.invalidUtf8()
                    }
                    val codePoint = ((byte1 and 7) shl 18) or
                        ((byte2.toInt() and 0x3f) shl 12) or
                        ((byte3.toInt() and 0x3f) shl 6) or
                        (byte4.toInt() and 0x3f)
                    // Split the code point into a surrogate pair.
                    chars[resultPos] = ((codePoint ushr 10) + 55232).toChar()
                    chars[resultPos + 1] = ((codePoint and 0x3ff) + 56320).toChar()
                    resultPos += 2
                }
            }

            String(chars, 0, resultPos)
        }

        else -> {
            val charset = Charsets.UTF_8
            val result = String(bytes, index, size, charset)
            // The charset puts U+FFFD in place of malformed bytes. When that char appears,
            // re-encoding and comparing with the input slice lets a real U+FFFD (EF BF BD) through
            // and throws for a substitution.
            if (result.indexOf('\uFFFD') >= 0 &&
                !result.toByteArray(charset).contentEquals(bytes.copyOfRange(index, size + index))
            ) {
                throw MalformedInputException.invalidUtf8()
            }
            result
        }
    }

    /**
     * Writes at most length bytes from offset and returns offset plus the bytes written. A full
     * window throws ArrayIndexOutOfBoundsException, and a lone surrogate throws
     * UnpairedSurrogateException.
     */
    fun encodeUtf8(text: String, out: ByteArray, offset: Int, length: Int): Int = when (kind) {
        0.toByte() -> {
            val utf16Length = text.length
            val limit = length + offset
            var i = 0

            // Fast path for a leading run of ASCII characters.
            while (i < utf16Length) {
                val position = i + offset
                // A full window also ends the fast path; the main loop then finds no room and
                // throws.
                if (position >= limit) {
                    break
                }
                val c = text[i]
                if (c >= '\u0080') {
                    break
                }
                out[position] = c.code.toByte()
                i++
            }

            if (i == utf16Length) {
                offset + utf16Length
            } else {
                var position = offset + i
                while (i < utf16Length) {
                    val c = text[i]
                    if (c < '\u0080' && position < limit) {
                        out[position++] = c.code.toByte()
                    } else if (c < '\u0800' && position <= limit - 2) {
                        // Example: é (0xE9) gives (3 or 0x3C0).toByte() = 0xC3, then 0x29 or 0x80
                        // = 0xA9. toByte keeps only the low eight bits, so 0x3C0 yields the 0xC0
                        // lead.
                        out[position++] = ((c.code ushr 6) or 0x3c0).toByte()
                        out[position++] = ((c.code and 0x3f) or 0x80).toByte()
                    } else if ((c >= '\ud800' && '\udfff' >= c) || position > limit - 3) {
                        // With four or more bytes of room, only a valid high-low pair is written,
                        // as four bytes of the code point from Character.toCodePoint.
                        if (position <= limit - 4) {
                            val next = i + 1
                            if (next != text.length && Character.isSurrogatePair(c, text[next])) {
                                val codePoint = Character.toCodePoint(c, text[next])
                                out[position] = ((codePoint ushr 18) or 0xf0).toByte()
                                out[position + 1] = (((codePoint ushr 12) and 0x3f) or 0x80).toByte()
                                out[position + 2] = (((codePoint ushr 6) and 0x3f) or 0x80).toByte()
                                out[position + 3] = ((codePoint and 0x3f) or 0x80).toByte()
                                position += 4
                                // Moving to the low surrogate here, and then i++ below, skips both
                                // chars of the pair.
                                i = next
                            } else {
                                throw UnpairedSurrogateException(if (next != text.length) i else i - 1, utf16Length)
                            }
                        } else {
                            // With too little room, an unpaired surrogate is still reported as
                            // one; anything else, a valid pair included, means the window is full.
                            if ('\ud800' <= c && c <= '\udfff') {
                                val next = i + 1
                                if (next == text.length || !Character.isSurrogatePair(c, text[next])) {
                                    throw UnpairedSurrogateException(i, utf16Length)
                                }
                            }
                            throw ArrayIndexOutOfBoundsException("Failed writing $c at index $position")
                        }
                    } else {
                        // Three-byte form for the other BMP chars, with 0x1E0 giving the 0xE0 lead
                        // after toByte; e.g. € (0x20AC) becomes 0xE2 0x82 0xAC.
                        out[position] = ((c.code ushr 12) or 0x1e0).toByte()
                        out[position + 1] = (((c.code ushr 6) and 0x3f) or 0x80).toByte()
                        out[position + 2] = ((c.code and 0x3f) or 0x80).toByte()
                        position += 3
                    }
                    i++
                }
                position
            }
        }

        else -> {
            // Positions are Long for UnsafeBytes.putByte and are turned back into an Int on
            // return.
            var position = offset.toLong()
            val limit = length + position
            val utf16Length = text.length
            // Every char takes at least one byte, so text longer than length cannot fit, and
            // offset + length must stay within out. Checking this first lets the ASCII loop below
            // skip limit checks.
            if (utf16Length > length || out.size - length < offset) {
                throw ArrayIndexOutOfBoundsException(
                    "Failed writing " + text[utf16Length - 1] + " at index " + (offset + length),
                )
            }

            var i = 0

            // Fast path for a leading run of ASCII characters.
            while (i < utf16Length) {
                val c = text[i]
                if (c >= '\u0080') {
                    break
                }
                UnsafeBytes.putByte(out, position, c.code.toByte())
                i++
                position += 1L
            }

            if (i != utf16Length) {
                // Same branches, limits and exceptions as the kind 0 encoder.
                while (i < utf16Length) {
                    val c = text[i]
                    if (c < '\u0080' && position < limit) {
                        UnsafeBytes.putByte(out, position, c.code.toByte())
                        position += 1L
                    } else if (c < '\u0800' && position <= limit - 2L) {
                        UnsafeBytes.putByte(out, position, ((c.code ushr 6) or 0x3c0).toByte())
                        UnsafeBytes.putByte(out, position + 1L, ((c.code and 0x3f) or 0x80).toByte())
                        position += 2L
                    } else if ((c >= '\ud800' && '\udfff' >= c) || position > limit - 3L) {
                        if (position <= limit - 4L) {
                            val next = i + 1
                            if (next != utf16Length && Character.isSurrogatePair(c, text[next])) {
                                val codePoint = Character.toCodePoint(c, text[next])
                                UnsafeBytes.putByte(out, position, ((codePoint ushr 18) or 0xf0).toByte())
                                UnsafeBytes.putByte(out, position + 1L, (((codePoint ushr 12) and 0x3f) or 0x80).toByte())
                                UnsafeBytes.putByte(out, position + 2L, (((codePoint ushr 6) and 0x3f) or 0x80).toByte())
                                UnsafeBytes.putByte(out, position + 3L, ((codePoint and 0x3f) or 0x80).toByte())
                                position += 4L
                                i = next
                            } else {
                                throw UnpairedSurrogateException(if (next != utf16Length) i else i - 1, utf16Length)
                            }
                        } else {
                            if ('\ud800' <= c && c <= '\udfff') {
                                val next = i + 1
                                if (next == utf16Length || !Character.isSurrogatePair(c, text[next])) {
                                    throw UnpairedSurrogateException(i, utf16Length)
                                }
                            }
                            throw ArrayIndexOutOfBoundsException("Failed writing $c at index $position")
                        }
                    } else {
                        UnsafeBytes.putByte(out, position, ((c.code ushr 12) or 0x1e0).toByte())
                        UnsafeBytes.putByte(out, position + 1L, (((c.code ushr 6) and 0x3f) or 0x80).toByte())
                        UnsafeBytes.putByte(out, position + 2L, ((c.code and 0x3f) or 0x80).toByte())
                        position += 3L
                    }
                    i++
                }
            }

            position.toInt()
        }
    }

    companion object {

        /**
         * An empty list returns emptyList() at once. Otherwise results come back in list order,
         * and awaitAll fails as soon as any Deferred fails.
         */
        @JvmStatic
        suspend fun awaitAll(list: ArrayList<Deferred<Any?>>): List<Any?> {
            return if (list.isEmpty()) {
                emptyList()
            } else {
                kotlinx.coroutines.awaitAll(*list.toTypedArray())
            }
        }

        /**
         * Joins the jobs one after another in list order. join returns once a job completes,
         * whether it succeeded, failed or was cancelled.
         */
        @JvmStatic
        suspend fun awaitEach(list: List<Job>) {
            for (job in list) {
                job.join()
            }
        }
    }
}
