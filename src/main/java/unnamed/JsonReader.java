/*
 * Each reader plays one of five roles, chosen by the kind byte its constructor sets, and the six
 * shared fields mean different things in each role. Kind 2 is a JSON text lexer, kind 1 validates
 * a binary tree of length-prefixed records, kind 3 is a completion-listener registry, kind 4 is a
 * metrics aggregator, and kind 0 only holds arrays. Every method casts the fields to the types of
 * its own role, so call it only on a reader built by the matching constructor. The lexer methods
 * share position as a cursor into source, where -1 means past the end, and they report errors
 * through fail and throwWithPath, which always throw. Validation enters at validateNode and
 * recurses through validateMessage, counting nodes in position and collecting results into buffer
 * and source. The listener and metrics methods coordinate threads through the registry lock and
 * this object's monitor.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import com.google.common.base.Preconditions;

/**
 * Implements ParamDropListener for the metrics role: onParamDropped forwards to recordMetric,
 * which needs the fields set by the MetricsComponent constructor.
 */
public final class JsonReader implements ParamDropListener {
    /**
     * Role selector fixed by the constructor: 0 array holder, 1 record validator, 2 JSON lexer, 3
     * listener registry, 4 metrics aggregator. Only toString reads it.
     */
    public final byte kind;
    /**
     * Per role: the lexer's cursor into source (-1 once expect runs past the end), the validator's
     * running count of visited nodes, the registry's target flag mask, the aggregator's count of
     * events since the last flush, or the size for kind 0.
     */
    public int position;
    /**
     * Per role: the JsonPath used in error messages, the byte[] being validated, the
     * ConcurrentLinkedQueue of listeners, the MetricsComponent, or the int data array.
     */
    public final Object payload;
    /**
     * Per role: a string already read ahead, which consumeStringKey or readStringLiteral hands out
     * once and which is null otherwise; the set of accepted nested tag values; the
     * listener-to-ExecutorHolder map; the module-to-category event counts; or the fps array.
     */
    public Object cache;
    /**
     * Per role: the StringBuilder for decoded escapes, emptied after each use; the list of
     * ArrayRange results; the CompletionRegistry whose lock guards the holder map; the
     * module-to-category long totals; or the bucket start array.
     */
    public final Object buffer;
    /**
     * Per role: the JSON text; a HashSet of tag values seen with other entry kinds; the
     * ListenerInvoker; the DelayedFlush, created on first use; or the live flags. It is not final
     * because the aggregator assigns its flush task later.
     */
    public Object source;

    /**
     * Raises a parse error through throwWithPath and never returns normally. Flag bit 2 replaces
     * the given position with the reader's current one, and bit 4 drops the hint about special
     * floating-point values. Most callers pass 6, which does both; 4 keeps the caller's position,
     * so fail(r, "EOF", 7, 4) reports offset 7 with no hint.
     */
    public static void fail(JsonReader reader, String message, int position, int flags) {
        if ((flags & 2) != 0) {
            position = reader.position;
        }

        String hint = "It is possible to deserialize them using 'JsonBuilder.allowSpecialFloatingPointValues = true'";
        if ((flags & 4) != 0) {
            hint = "";
        }

        reader.throwWithPath(position, message, hint);
        // Not reached, because throwWithPath always throws; every caller repeats this statement
        // after its own fail call.
        throw null;
    }

    /**
     * Registers a listener together with its executor. If the registry already carries one of the
     * target flags, it dispatches the listener at once with a fresh snapshot, so a listener
     * registered late still sees the completion. The flag check and both insertions run under the
     * registry lock, matching the lookup in dispatchCompletions, while the dispatch itself runs
     * outside the lock.
     */
    public final void addListener(Executor executor, Object listener) {
        // A null listener throws NullPointerException before any state changes.
        Preconditions.checkNotNull(listener);

        ExecutorHolder holder;
        boolean wasCompleted;

        synchronized (((CompletionRegistry) this.buffer).lock) {
            // In this role, position holds the target flag mask, and any shared bit counts as
            // completed.
            wasCompleted = (((CompletionRegistry) this.buffer).flags & this.position) != 0;

            ((ConcurrentLinkedQueue) this.payload).add(listener);
            holder = new ExecutorHolder(executor);

            ((HashMap) this.cache).put(listener, holder);
        }

        if (wasCompleted) {
            CompletionSnapshot snapshot = ((CompletionRegistry) this.buffer).snapshot();
            // This immediate dispatch passes 1 as the last argument, where dispatchCompletions
            // passes 0.
            DispatchTask2 task = new DispatchTask2(this, listener, snapshot, (byte) 1);
            Executor executorToUse = holder.executor;
            // A holder built with a null executor falls back to DefaultExecutors.fallback.
            if (executorToUse != null) {
                executorToUse.execute(task);
            } else {
                DefaultExecutors.fallback.execute(task);
            }
        }
    }

    /**
     * Decodes the four hex digits starting at offset into one UTF-16 char, appends it to the
     * escape buffer and returns the index just past the digits. For "0041" the digits 0, 0, 4, 1
     * combine as (0<<12)|(0<<8)|(4<<4)|1 = 65, which appends 'A'. The check needs offset + 4 to be
     * strictly below the length, so at least one character, such as the closing quote, must follow
     * the digits.
     */
    public final int readUnicodeEscape(CharSequence input, int offset) {
        int newOffset = offset + 4;
        int length = input.length();
        if (newOffset >= length) {
            this.position = offset;
            length = input.length();
            if (newOffset >= length) {
                // Reports EOF at the current position, which was just set to offset.
                fail(this, "Unexpected EOF during unicode escape", 0, 6);
                throw null;
            } else {
                return this.readUnicodeEscape(input, this.position);
            }
        } else {
            StringBuilder output = (StringBuilder) this.buffer;

            int c1 = this.hexDigit(input, offset);
            int c2 = this.hexDigit(input, offset + 1);
            int c3 = this.hexDigit(input, offset + 2);
            int c4 = this.hexDigit(input, offset + 3);

            // Each digit fills one 4-bit slot, most significant first. The result is at most
            // 0xFFFF, so the char cast keeps every bit.
            int codePoint = (c1 << 12) | (c2 << 8) | (c3 << 4) | c4;
            output.append((char) codePoint);

            return newOffset;
        }
    }

    /**
     * Skips whitespace and reports whether the next character can begin a value: the separators
     * and closers ',' ':' ']' '}' give false, and any other character gives true. The cursor is
     * left on that character without consuming it, or at the length of source when only whitespace
     * remains. A cursor of -1 returns false and stays unchanged.
     */
    public final boolean peekIsValueStart() {
        int posCopy = this.position;
        if (posCopy == -1) {
            return false;
        }
        String source = (String) this.source;
        int i = posCopy;
        for (int len = source.length(); i < len; i++) {
            char ch = source.charAt(i);
            switch (ch) {
                case '\t':
                case '\n':
                case '\r':
                case ' ':
                    continue;
                default:
                    this.position = i;
                    switch (ch) {
                        case ',':
                        case ':':
                        case ']':
                        case '}':
                            return false;
                        default:
                            return true;
                    }
            }
        }
        this.position = i;
        return false;
    }

    /**
     * Counts one dropped parameter under a fixed module name, with the parameter as category and a
     * long amount of zero, so only the event map and the flush counter change.
     */
    @Override
    public final void onParamDropped(String event, String param) {
        // recordMetric also synchronizes on this object; Java monitors are reentrant, so the same
        // thread simply holds the lock twice.
        synchronized(this) {
            this.recordMetric("param_dropped_count", param, 1,0L);
        }
    }

    /**
     * Walks the consecutive child records between start and end of a container's content and
     * checks each against the container's rules. Each child needs an 8-byte header whose type at
     * +2 is in allowedSingular and whose 32-bit length at +4 fits in the bytes left. validateNode
     * then checks the whole child, header included, with this container as parent and depth + 1.
     * Returns true only when the children fill the range exactly and every type in required
     * appeared, so an empty range passes only with an empty required set.
     */
    public final boolean validateMessage(int start, int end, int parentTag, int depth, Set allowedSingular, Set required) {
        byte[] data = (byte[]) this.payload;
        Map fieldCounts = new HashMap();
        Set seenFieldNumbers = new HashSet();


        int fieldStart = start;

        while (fieldStart < end) {
            int remaining = end - fieldStart;
            // Fewer than 8 bytes left cannot hold a header, so trailing bytes reject the
            // container.
            if (remaining < 8) {
                return false;
            }

            int fieldTag = ByteReader2.readUnsignedShort(data, fieldStart + 2);
            long payloadLength = ByteReader2.readUnsignedInt(fieldStart + 4, data);

            // The length must fit after the header: with 20 bytes remaining, a length of 12 is
            // accepted and the next child starts 20 bytes on, while 13 is rejected. This keeps
            // payloadEnd within end.
            if (payloadLength > remaining - 8) {
                return false;
            }

            int payloadStart = fieldStart + 8;
            int payloadEnd = payloadStart + (int) payloadLength;


            if (!allowedSingular.contains(fieldTag)) {
                return false;
            }


            // The child is checked from its header start, so validateNode rereads the header and
            // requires its length to reach payloadEnd exactly.
            if (!validateNode(fieldStart, payloadEnd, parentTag, depth + 1)) {
                return false;
            }


            // Map.merge returns the value now stored for the tag, and the check below reads that
            // value as how many times this type has occurred.
            Integer previousCount = (Integer) fieldCounts.merge(fieldTag, 1, new Summer((byte) 9));


            // Only these parent/child pairs may repeat: 61733, 61737 and 61764 under 61764, and
            // 61762 under 61757 or 61758. Any other type seen a second time rejects the container.
            boolean isRepeatedTag =
                    (parentTag == 61764 && (fieldTag == 61733 || fieldTag == 61737 || fieldTag == 61764)) ||
                            ((parentTag == 61757 || parentTag == 61758) && (fieldTag == 61762));

            if (!isRepeatedTag && previousCount > 1) {
                return false;
            }

            // Under 61757 the children must also differ in field number, the upper 12 bits of the
            // first header word. Two 61762 children that both have field number 3 fail here, even
            // though the type itself may repeat.
            if (parentTag == 61757) {
                int tagWord = ByteReader2.readUnsignedShort(data, fieldStart);
                int fieldNumber = tagWord >>> 4;

                if (!seenFieldNumbers.add(fieldNumber)) {
                    return false;
                }
            }

            fieldStart = payloadEnd;
        }

        // After the loop, the required types decide the result: a container missing one of them is
        // rejected even if every child was valid.
        return fieldStart == end && fieldCounts.keySet().containsAll(required);
    }

    /**
     * Matches literal against source at startPosition without regard to ASCII letter case, then
     * moves the cursor past it. Each source char is ORed with 0x20, which maps 'T' (0x54) to 't'
     * (0x74) and leaves lower-case letters unchanged, so "TRUE" and "true" both match "true". The
     * literal's letters must be lower case, since an upper-case letter can never equal a value
     * with bit 0x20 set.
     */
    public final void consumeLiteral(int startPosition, String literal) {
        String source = (String) this.source;
        int available = source.length() - startPosition;

        // Fails before any comparison when the input is shorter than the literal, such as "tru"
        // against "true".
        if (available < literal.length()) {
            fail(this, "Unexpected end of boolean literal", 0, 6);
            throw null;
        }

        int i = 0;
        int len = literal.length();

        while (i < len) {
            char expected = literal.charAt(i);
            int actual = source.charAt(startPosition + i) | 0x20;

            if (expected != actual) {
                // The message quotes the token starting at the current cursor, and
                // readStringLiteral consumes that token while building the message.
                fail(this, "Expected valid boolean literal prefix, but had '" + this.readStringLiteral() + "'", 0, 6);
                throw null;
            }
            i++;
        }

        this.position = startPosition + literal.length();
    }

    /**
     * Skips whitespace to the opening quote, reads a quoted string and returns its content,
     * leaving the cursor after the closing quote. A string with no backslash before the first
     * following quote is returned as a plain substring. Otherwise the slow path decodes escapes
     * into the shared StringBuilder and scans on to the first quote that is not part of an escape,
     * so a backslash-quote pair is treated as an escape rather than as the end of the string.
     */
    public final String readString() {
        StringBuilder sb = (StringBuilder) this.buffer;
        String str = (String) this.source;
        this.expect('"');
        int startPos = this.position;
        // Finds the first quote at or after the content start; when escapes are present it may be
        // an escaped quote, which the slow path below scans past.
        int endPos = StringSearch.indexOfChar(str, '"', startPos, 4);

        // With no closing quote at all, readStringLiteral advances the cursor so the message can
        // show the character found there, or EOF at the end.
        if (endPos == -1) {
            this.readStringLiteral();
            int finalPos = this.position;

            fail(this, StringConcat.concat("Expected quotation mark '\"', but had '", finalPos != str.length() && finalPos >= 0 ? String.valueOf(str.charAt(finalPos)) : "EOF", "' instead"), finalPos, 4);

            throw null;
        } else {
            boolean hasEscaped = false;
            int i = startPos;
            int currentPos = startPos;

            // Fast-path check: any backslash before endPos switches to decoding from that
            // backslash onward.
            while (i < endPos) {
                if (str.charAt(i) == '\\') {
                    char currentChar = str.charAt(i);

                    while (currentChar != '"') {
                        if (currentChar == '\\') {
                            // Copies the plain run before the backslash, then decodes the escape
                            // that follows it.
                            sb.append(str, currentPos, i);
                            i++;

                            // A backslash as the last character of source has no escape character
                            // after it, which counts as EOF.
                            int escapeVal = this.ensureIndex(i);
                            if (escapeVal == -1) {
                                fail(this, "Expected escape sequence to continue, got EOF", 0, 6);
                                throw null;
                            }

                            i = escapeVal + 1;
                            char escapedChar = str.charAt(escapeVal);

                            if (escapedChar == 'u') {
                                i = this.readUnicodeEscape(str, i);
                            } else {
                                // Other escapes map through EscapeTable.escapes, indexed by the
                                // escape char. Chars at or above 'u', and table entries of 0, are
                                // invalid.
                                char mappedChar = escapedChar < 'u' ? EscapeTable.escapes[escapedChar] : 0x00;

                                if (mappedChar == 0) {
                                    fail(this, "Invalid escaped char '" + escapedChar + "'", 0, 6);
                                    throw null;
                                }

                                sb.append(mappedChar);
                            }
                            // The next unread character must exist, because the string still needs
                            // its closing quote.
                            currentPos = this.ensureIndex(i);
                            if (currentPos == -1) {
                                fail(this, "Unexpected EOF", currentPos, 4);
                                throw null;
                            }
                            hasEscaped = true;
                        } else {
                            // Plain characters are skipped. Reaching the end of source without a
                            // quote appends the run and then fails as EOF, because ensureIndex
                            // returns -1 at the length.
                            i++;
                            if (i < str.length()) {
                                currentChar = str.charAt(i);
                                continue;
                            }
                            sb.append(str, currentPos, i);
                            currentPos = this.ensureIndex(i);
                            if (currentPos == -1) {
                                fail(this, "Unexpected EOF", currentPos, 4);
                                throw null;
                            }
                            hasEscaped = true;
                        }
                        i = currentPos;
                        currentChar = str.charAt(i);
                    }
                    String resultStr;
                    if (!hasEscaped) {
                        resultStr = str.subSequence(currentPos, i).toString();
                    } else {
                        // Appends the run after the last escape, takes the result and empties the
                        // builder so the next string starts from nothing.
                        sb.append(str, currentPos, i);
                        resultStr = sb.toString();
                        sb.setLength(0);
                    }
                    // Moves the cursor past the closing quote.
                    this.position = i + 1;
                    return resultStr;
                }
                i++;
            }

            // Fast path: puts the cursor after the closing quote and returns the content without
            // using the builder.
            this.position = endPos + 1;

            return str.substring(startPos, endPos);
        }
    }

    /**
     * Skips whitespace, consumes the next character and returns its class from CharClassifier,
     * leaving the cursor after that character. At the end of input, or with a cursor of -1, it
     * moves the cursor to the length of source and returns 10, the class that throwExpected names
     * "end of the input". nextNonSpaceType differs by leaving the cursor on the character.
     */
    public final byte nextTokenType() {
        String source = (String) this.source;
        int i = this.position;

        while (i != -1 && i < source.length()) {
            char ch = source.charAt(i++);

            switch (ch) {
                case '\t':
                case '\n':
                case '\r':
                case ' ':
                    continue;
                default:
                    this.position = i;
                    return CharClassifier.classify(ch);
            }
        }
        this.position = source.length();
        return 10;
    }

    /**
     * Consumes the next non-whitespace character and requires it to be token. The cursor moves
     * past that character even when it does not match, and throwExpected relies on this when it
     * quotes the character at position - 1. Running out of input sets the cursor to -1, and a
     * cursor of -1 on entry fails straight away.
     */
    public final void expect(char token) {
        int i = this.position;
        if (i == -1) {
            this.throwExpected(token);
            throw null;
        } else {
            String source = (String) this.source;

            for (int len = source.length(); i < len; i++) {
                char ch = source.charAt(i);
                switch (ch) {
                    case '\t':
                    case '\n':
                    case '\r':
                    case ' ':
                        break;
                    default:
                        this.position = i + 1;
                        // For expect(':') on " 5", the space is skipped, '5' is consumed, and
                        // throwExpected reports "Expected colon ':', but had '5' instead".
                        if (ch != token) {
                            this.throwExpected(token);
                            throw null;
                        } else {
                            return;
                        }
                }
            }

            this.position = -1;
            this.throwExpected(token);
            throw null;
        }
    }

    /**
     * Starting at the next non-whitespace character, parses an integer that may be wrapped in
     * quotes and may carry an exponent, and leaves the cursor after it. Digits build a negative
     * accumulator, which is negated at the end unless a leading '-' was seen. With an exponent,
     * the value is scaled as a double and must come out whole and within long range. Trace for
     * -12e1: the accumulator goes to -1 and then -12, the exponent is 1, and -12 * 10 = -120 is
     * returned as is because of the sign.
     */
    public final long readLong() {
        // ensureIndex turns a cursor at the end into -1, so both end cases reach the EOF failure
        // below.
        int startPos = this.ensureIndex(this.skipWhitespace());
        String str = (String) this.source;

        if (startPos < str.length() && startPos != -1) {
            char firstChar = str.charAt(startPos);

            boolean isQuoted;
            // A leading quote is skipped and remembered so the closing one can be required; a lone
            // quote at the end is EOF.
            if (firstChar == '"') {
                startPos++;
                if (startPos == str.length()) {
                    fail(this, "EOF", 0, 6);
                    throw null;
                }
                isQuoted = true;
            } else {
                isQuoted = false;
            }

            // 1 while the exponent is positive, 0 after a '-' in the exponent
            int exponentSign = 0;
            boolean hasExponent = false;
            boolean isNegative = false;
            long exponent = 0L;
            // accumulated as a negative value so that Long.MIN_VALUE fits
            long intResult = 0L;
            int i = startPos;

            while (i != str.length()) {
                char currentChar = str.charAt(i);

                // The first 'e' or 'E' switches to the exponent, and a second one falls through to
                // the checks below.
                if ((currentChar == 'e' || currentChar == 'E') && !hasExponent) {
                    if (i == startPos) {
                        fail(this, "Unexpected symbol " + currentChar + " in numeric literal", 0, 6);
                        throw null;
                    }

                    i++;
                    exponentSign = 1;
                    hasExponent = true;
                    continue;
                }
                // After the 'e', '-' makes the exponent negative and '+' keeps it positive; both
                // are accepted at any point after the 'e'.
                if (currentChar == '-' && hasExponent) {
                    if (i == startPos) {
                        fail(this, "Unexpected symbol '-' in numeric literal", 0, 6);
                        throw null;
                    }

                    i++;
                    exponentSign = 0;
                    continue;
                }
                if (currentChar == '+' && hasExponent) {
                    if (i == startPos) {
                        fail(this, "Unexpected symbol '+' in numeric literal", 0, 6);
                        throw null;
                    }

                    i++;
                    exponentSign = 1;
                    continue;
                }
                // Before the exponent, '-' is allowed only as the first character, so "1-2" fails
                // here.
                if (currentChar == '-') {
                    if (i != startPos) {
                        fail(this, "Unexpected symbol '-' in numeric literal", 0, 6);
                        throw null;
                    }

                    i++;
                    isNegative = true;
                    continue;
                }
                // Any character outside class 0, such as a comma or closing bracket, ends the
                // number without being consumed.
                boolean isValid = CharClassifier.classify(currentChar) == 0;
                if (!isValid) {
                    break;
                }

                i++;
                // Class 0 characters that are not decimal digits are rejected here.
                int digit = currentChar - '0';
                if (digit < 0 || digit >= 10) {
                    fail(this, "Unexpected symbol '" + currentChar + "' in numeric literal", 0, 6);
                    throw null;
                }

                if (hasExponent) {
                    exponent = exponent * 10L + digit;
                } else {
                    // Subtracting keeps the accumulator at or below zero, so -9223372036854775808
                    // fits. A positive accumulator after this step is treated as overflow.
                    intResult = intResult * 10L - digit;
                    if (intResult > 0L) {
                        fail(this, "Numeric value overflow", 0, 6);
                        throw null;
                    }
                }
            }

            boolean hasEnded = i != startPos;
            // If nothing was consumed, or only the '-', there were no digits.
            if (startPos == i || isNegative && startPos == i - 1) {
                fail(this, "Expected numeric literal", 0, 6);
                throw null;
            }

            // A quoted number must end with a quote right after the last digit. "\"42\"" therefore
            // returns 42 with the cursor past the closing quote.
            if (isQuoted) {
                if (!hasEnded) {
                    fail(this, "EOF", 0, 6);
                    throw null;
                }

                if (str.charAt(i) != '"') {
                    fail(this, "Expected closing quotation mark", 0, 6);
                    throw null;
                }

                i++;
            }
            long finalResult = intResult;
            this.position = i;
            // Example for an unquoted 12e2: the accumulator is -12, the scale is 100, and -1200.0
            // is whole and in range, so it is negated to 1200.
            if (hasExponent) {
                double doubleVal = (double) intResult;

                double scale;
                if (exponentSign == 0) {
                    scale = Math.pow(10.0D, -(double) exponent);
                } else {
                    if (exponentSign != 1) {
                        Assertions.fail();
                        return 0L;
                    }
                    scale = Math.pow(10.0D, exponent);
                }
                double fractionFinal = doubleVal * scale;

                // The bounds are plus and minus 2^63 as doubles; results beyond them overflow.
                if (fractionFinal > 9.223372036854776E18D || fractionFinal < -9.223372036854776E18D) {
                    fail(this, "Numeric value overflow", 0, 6);
                    throw null;
                }
                // A fractional result, such as 15e-1 giving -1.5, cannot become a long.
                if (Math.floor(fractionFinal) != fractionFinal) {
                    fail(this, "Can't convert " + fractionFinal + " to Long", 0, 6);
                    throw null;
                }
                finalResult = (long) fractionFinal;
            }

            // With a leading '-', the negative accumulator is already the answer.
            if (isNegative) {
                return finalResult;
            }

            // Negating Long.MIN_VALUE overflows, so 9223372036854775808 without a sign is rejected
            // here.
            if (finalResult == Long.MIN_VALUE) {
                fail(this, "Numeric value overflow", 0, 6);
                throw null;
            }

            return -finalResult;
        } else {
            fail(this, "EOF", 0, 6);
            throw null;
        }
    }

    /**
     * Returns the string stored in cache by an earlier read-ahead and clears it, so it is handed
     * out only once. With nothing stored, it reads a fresh quoted string.
     */
    public final String consumeStringKey() {
        String key = (String) this.cache;
        if (key != null) {
            this.cache = null;

            return key;
        } else {
            return this.readString();
        }
    }

    /**
     * Returns the next token as text. A stored read-ahead string comes first. Otherwise a class 1
     * character starts a quoted string, and a class 0 character starts a run of class 0 characters
     * that is returned as it stands. Any other character fails with that character in the message,
     * and input holding only whitespace fails as EOF.
     */
    public final String readStringLiteral() {
        StringBuilder sb = (StringBuilder) this.buffer;
        String input = (String) this.source;
        String cached = (String) this.cache;

        if (cached != null) {
            this.cache = null;

            return cached;
        }
        int i = this.skipWhitespace();
        if (i < input.length() && i != -1) {
            byte type = CharClassifier.classify(input.charAt(i));
            if (type == 1) {
                // cache was found null above, so this reads a fresh quoted string.
                return this.consumeStringKey();
            }

            if (type == 0) {
                boolean hasEscaped = false;

                while (CharClassifier.classify(input.charAt(i)) == 0) {
                    i++;
                    // A run that reaches the end of source is copied through the builder and
                    // returned at once, with the cursor at the length.
                    if (i >= input.length()) {
                        sb.append(input, this.position, i);
                        int next = this.ensureIndex(i);
                        if (next == -1) {
                            this.position = i;
                            sb.append(input, 0, 0);
                            String result = sb.toString();
                            sb.setLength(0);
                            return result;
                        }
                        i = next;
                        hasEscaped = true;
                    }
                }

                String answer;
                if (!hasEscaped) {
                    answer = input.subSequence(this.position, i).toString();
                } else {
                    sb.append(input, this.position, i);
                    answer = sb.toString();
                    sb.setLength(0);
                }

                // The cursor stops on the first character after the run, which is not consumed.
                this.position = i;
                return answer;
            }

            fail(this, "Expected beginning of the string, but got " + input.charAt(i), 0, 6);
            throw null;
        }

        // Reports EOF at i, which is either the length of source or -1.
        fail(this, "EOF", i, 4);
        throw null;
    }

    /**
     * Throws the exception built by JsonExceptions.create from the position, the whole source and
     * a message of the form "<message> at path: <path>", with the hint added on a new line when it
     * is not empty. The path comes from the JsonPath in payload, so this needs a reader built from
     * a String.
     */
    public final void throwWithPath(int position, String message, String customException) {
        String suffix = customException.length() == 0 ? "" : "\n".concat(customException);

        String finalMessage = MiscUtils.newBuilderWith(message, " at path: ").append(((JsonPath) this.payload).getPath()).append(suffix).toString();

        throw JsonExceptions.create(position, (String) this.source, finalMessage);
    }

    /**
     * Converts one hex character to a value from 0 to 15 and fails on anything else. Lower case
     * uses 'W' (87) as the base, so 'a' (97) becomes 10; upper case subtracts 55, so 'A' (65)
     * becomes 10.
     */
    public final int hexDigit(CharSequence source, int index) {
        int current = source.charAt(index);
        int digit;


        if (48 <= current && current < 58) {
            digit = (char) (current - 48);
        } else if (97 <= (char) current && (char) (current) < 103) {
            digit = (char) ((char) (current) - 'W');
        } else if (65 <= (char) (current) && (char) (current) < 71) {
            digit = (char) ((char) (current) - 55);
        } else  {
            fail(this, "Invalid toHexChar char '" + (char) current + "' in unicode escape", 0, 6);
            throw null;
        }

        return digit;
    }

    /**
     * Once the registry has any of the target flags, sends every queued listener a task built from
     * one shared snapshot, on the executor recorded at registration or on the fallback. The queue
     * is walked without the registry lock, and only each holder lookup takes it; a listener with
     * no holder in the map is skipped. Does nothing while no target flag is set.
     */
    public final void dispatchCompletions() {
        if ((((CompletionRegistry) this.buffer).flags & this.position) != 0) {
            CompletionSnapshot snapshot = ((CompletionRegistry) this.buffer).snapshot();
            Iterator iterator = ((ConcurrentLinkedQueue) this.payload).iterator();

            while (iterator.hasNext()) {
                Object listener = iterator.next();
                ExecutorHolder holder;
                synchronized (((CompletionRegistry) this.buffer).lock) {
                    holder = (ExecutorHolder) ((HashMap) this.cache).get(listener);
                }


                if (holder != null) {
                    DispatchTask2 task = new DispatchTask2(this, listener, snapshot, (byte) 0);

                    Executor executorToUse = holder.executor;
                    if (executorToUse != null) {
                        executorToUse.execute(task);
                    } else {
                        DefaultExecutors.fallback.execute(task);
                    }
                }
            }
        }

    }

    /**
     * Finds the next non-whitespace character and returns its class without consuming it, leaving
     * the cursor on it. At the end of input the cursor becomes -1 and the result is 10, the
     * end-of-input class; a cursor already at -1 stays there.
     */
    public final byte nextNonSpaceType() {
        String sourceText = (String) this.source;
        int index = this.position;
        char charVal;
        while (true) {
            index = this.ensureIndex(index);
            if (index == -1) {
                break;
            }

            charVal = sourceText.charAt(index);
            if (charVal != '\t' && charVal != '\n' && charVal != '\r' && charVal != ' ') {
                this.position = index;

                return CharClassifier.classify(charVal);
            }
            index += 1;
        }
        this.position = index;

        return 10;
    }


    /**
     * Returns i when it is below the length of source and -1 otherwise; negative values pass
     * through unchanged.
     */
    public final int ensureIndex(int i) {
        return i < ((String) this.source).length() ? i : -1;
    }

    /**
     * Validates one record of the byte[] tree and, for some types, records results. The 8-byte
     * header holds a 16-bit word whose low 4 bits are the wire type and whose upper 12 bits are
     * the field number, then a 16-bit type at +2 and a 32-bit content length at +4. The switch
     * applies per-type rules: the allowed parent type, wire type and field number, and then either
     * an exact content size for leaves or child rules checked through validateMessage. Any failed
     * rule returns false.
     */
    public final boolean validateNode(int nodeStart, int nodeEnd, int parentType, int depth) {
        // Limits: 128 levels of nesting, 100000 nodes counted in position across calls on the same
        // reader, and 32 MiB of content per node.
        Integer NODE_BUDGET = 100_000;
        Integer MAX_DEPTH = 128;
        Integer MAX_NODE_SIZE_BYTES = 32 * 1024 * 1024;

        byte[] data = (byte[]) this.payload;
        if (depth > MAX_DEPTH) {
            return false;
        }

        if (nodeEnd - nodeStart < 8) {
            return false;
        }


        // The node is counted before its type is known, so rejected nodes also use up the budget.
        if (++this.position > NODE_BUDGET) {
            return false;
        }


        int tagAndWire = ByteReader2.readUnsignedShort(data, nodeStart);
        int nodeType = ByteReader2.readUnsignedShort(data, nodeStart + 2);
        int wireType = tagAndWire & 0xF;
        int fieldNumber = tagAndWire >>> 4;
        int offset = nodeStart + 8;
        long length = ByteReader2.readUnsignedInt(nodeStart + 4, data);

        // The unsigned 32-bit length is read as a long, so values above Integer.MAX_VALUE are
        // caught before the int cast below.
        if (length > MAX_NODE_SIZE_BYTES) {
            return false;
        }


        int declaredChildrenEnd = nodeStart + 8 + (int) length;

        // The header length must reach exactly nodeEnd. A node at 100 with length 16 must end at
        // 124, so a range that runs past the declared end is rejected rather than having its extra
        // bytes ignored.
        if (declaredChildrenEnd != nodeEnd) {
            return false;
        }

        switch (nodeType) {
            // Fixed-size leaf types: each needs one parent type, wire type 0, field number 0 and
            // an exact content size, here 16 bytes under 61733.
            case 61736:
                if (parentType != 61733 || wireType != 0 || fieldNumber != 0 || declaredChildrenEnd - offset != 16) {

                    return false;
                }


                break;
            case 61747:
                if (parentType != 61738 || wireType != 0 || fieldNumber != 0 || declaredChildrenEnd - offset != 16) {

                    return false;
                }


                break;
            case 61754:
                if (parentType != 61745 || wireType != 0 || fieldNumber != 0 || declaredChildrenEnd - offset != 8) {

                    return false;
                }


                break;
            case 61735:
                if (parentType != 61764 || wireType != 0 || fieldNumber != 0 || declaredChildrenEnd - offset != 32) {

                    return false;
                }


                break;
            case 61737:
                if (parentType != 61764 || wireType != 0 || fieldNumber != 0 || declaredChildrenEnd - offset != 8) {

                    return false;
                }


                break;
            case 61761:
                if (parentType != 61764 || wireType != 0 || fieldNumber != 0 || declaredChildrenEnd - offset != 20) {
                    return false;
                }
                break;
            // Container under 61764 with wire type 15 and a field number from 1 to 5. Its children
            // may be 61736 and 61756, and 61736 must appear.
            case 61733: {
                if (parentType != 61764 || wireType != 15 || fieldNumber < 1 || fieldNumber > 5) {
                    return false;
                }

                // The allowed and required child types are built as unmodifiable sets. A tag
                // listed twice would be reported through ErrorReporter2 and would reject the node.
                Object[] allowedTags = new Object[]{61736, 61756};
                HashSet allowedSet = new HashSet(2);
                for (Object element : allowedTags) {
                    Objects.requireNonNull(element);
                    if (!allowedSet.add(element)) {
                        ErrorReporter2.report(ObjectText.withPrefix(element, "duplicate element: "));
                        return false;
                    }
                }
                Set allowed = Collections.unmodifiableSet(allowedSet);

                Object[] requiredTags = new Object[]{61736};
                HashSet requiredSet = new HashSet(1);
                for (Object element : requiredTags) {
                    Objects.requireNonNull(element);
                    if (!requiredSet.add(element)) {
                        ErrorReporter2.report(ObjectText.withPrefix(element, "duplicate element: "));
                        return false;
                    }
                }
                Set required = Collections.unmodifiableSet(requiredSet);
                if (!this.validateMessage(offset,
                        declaredChildrenEnd,
                        nodeType,
                        depth,
                        allowed,
                        required)) {
                    return false;
                }
                break;
            }

            // Typed value under 61757, 61758 or 61745: the first content byte selects the kind,
            // and the remaining bytes must match it.
            case 61762: {
                if (parentType != 61757
                        && parentType != 61758
                        && parentType != 61745) {
                    return false;
                }

                if (wireType != 0) {
                    return false;
                }

                int contentLength = declaredChildrenEnd - offset;
                if (contentLength < 1) {
                    return false;
                }

                // offset is nodeStart + 8, so nodeStart + 9 below is the byte right after the kind
                // byte.
                int varintFirstByte = data[offset] & 0xFF;

                // kind 0: a single byte that must be 0 or 1
                if (varintFirstByte == 0) {
                    if (contentLength != 2) {
                        return false;
                    }

                    int nestedType = data[nodeStart + 9] & 0xFF;
                    if (nestedType != 0 && nestedType != 1) {
                        return false;
                    }

                    // kind 1: four bytes
                } else if (varintFirstByte == 1) {
                    if (contentLength != 5) {
                        return false;
                    }

                    // kind 2: a finite 32-bit float
                } else if (varintFirstByte == 2) {
                    if (contentLength != 5
                            || !Float.isFinite(Float.intBitsToFloat(
                            (int) ByteReader2.readUnsignedInt(nodeStart + 9, data)))) {
                        return false;
                    }

                    // kind 3: zero-terminated UTF-16 string with well-formed surrogate pairs
                } else if (varintFirstByte == 3) {
                    // A kind byte followed by two-byte UTF-16 units gives an odd size, and the
                    // smallest, 3, holds only the zero terminator. Size 7 holds the kind byte, two
                    // units and the terminator.
                    if (contentLength < 3 || (contentLength & 1) == 0) {
                        return false;
                    }

                    int stringTerminatorStart = offset + contentLength - 2;
                    if (ByteReader2.readUnsignedShort(data, stringTerminatorStart) != 0) {
                        return false;
                    }

                    int stringPayloadStart = nodeStart + 9;
                    int index = stringPayloadStart;
                    // Each high surrogate must be followed by a low surrogate before the
                    // terminator, and a low surrogate may not appear on its own; units are two
                    // bytes apart.
                    while (index < stringTerminatorStart) {
                        int ch = ByteReader2.readUnsignedShort(data, index);
                        if (Character.isHighSurrogate((char) ch)) {
                            index += 2;
                            if (index >= stringTerminatorStart
                                    || !Character.isLowSurrogate(
                                    (char) ByteReader2.readUnsignedShort(data, index))) {
                                return false;
                            }
                        } else if (Character.isLowSurrogate((char) ch)) {
                            return false;
                        }
                        index += 2;
                    }
                } else {
                    return false;
                }
                break;
            }

            // Container under 61745 that allows 61747, 61758, 61757 and 61756, where 61747 and
            // 61756 are required.
            case 61738: {
                if (parentType != 61745 || wireType != 15 || fieldNumber != 0) {
                    return false;
                }

                Object[] allowedTags = new Object[]{61747, 61758, 61757, 61756};
                HashSet allowedSet = new HashSet(4);
                for (Object element : allowedTags) {
                    Objects.requireNonNull(element);
                    if (!allowedSet.add(element)) {
                        ErrorReporter2.report(ObjectText.withPrefix(element, "duplicate element: "));
                        return false;
                    }
                }
                Set allowed = Collections.unmodifiableSet(allowedSet);

                Object[] requiredTags = new Object[]{61747, 61756};
                HashSet requiredSet = new HashSet(2);
                for (Object element : requiredTags) {
                    Objects.requireNonNull(element);
                    if (!requiredSet.add(element)) {
                        ErrorReporter2.report(ObjectText.withPrefix(element, "duplicate element: "));
                        return false;
                    }
                }
                Set required = Collections.unmodifiableSet(requiredSet);
                if (!this.validateMessage(offset,
                        declaredChildrenEnd,
                        nodeType,
                        depth,
                        allowed,
                        required)) {
                    return false;
                }
                break;
            }

            // Container under 61764 in which 61754 and 61738 are required and 61762 is optional.
            case 61745: {
                if (parentType != 61764 || wireType != 15 || fieldNumber != 0) {
                    return false;
                }

                Object[] allowedTags = new Object[]{61754, 61762, 61738};
                HashSet allowedSet = new HashSet(3);
                for (Object element : allowedTags) {
                    Objects.requireNonNull(element);
                    if (!allowedSet.add(element)) {
                        ErrorReporter2.report(ObjectText.withPrefix(element, "duplicate element: "));
                        return false;
                    }
                }
                Set allowed = Collections.unmodifiableSet(allowedSet);

                Object[] requiredTags = new Object[]{61754, 61738};
                HashSet requiredSet = new HashSet(2);
                for (Object element : requiredTags) {
                    Objects.requireNonNull(element);
                    if (!requiredSet.add(element)) {
                        ErrorReporter2.report(ObjectText.withPrefix(element, "duplicate element: "));
                        return false;
                    }
                }
                Set required = Collections.unmodifiableSet(requiredSet);
                if (!this.validateMessage(offset,
                        declaredChildrenEnd,
                        nodeType,
                        depth,
                        allowed,
                        required)) {
                    return false;
                }
                break;
            }
            // Container under 61738 with wire type 15 and any field number. It holds only 61762
            // children, which validateMessage lets repeat.
            case 61758: {
                if (parentType != 61738) {
                    return false;
                }


                if (wireType != 15) {
                    return false;
                }

                Object[] allowedTags = new Object[]{61762};
                HashSet allowedSet = new HashSet(1);
                for (Object element : allowedTags) {
                    Objects.requireNonNull(element);
                    if (!allowedSet.add(element)) {
                        ErrorReporter2.report(ObjectText.withPrefix(element, "duplicate element: "));
                        return false;
                    }
                }
                Set allowed = Collections.unmodifiableSet(allowedSet);

                Set required = Collections.emptySet();
                if (!this.validateMessage(offset,
                        declaredChildrenEnd,
                        nodeType,
                        depth,
                        allowed,
                        required)) {
                    return false;
                }
                break;
            }
            // Container under 61764 or 61738 holding only 61762 children, whose field numbers
            // validateMessage also requires to differ.
            case 61757: {
                if ((parentType == 61764 || parentType == 61738)
                        && wireType == 15 && fieldNumber == 0){


                } else {
                    return false;
                }
                Object[] allowedTags = new Object[]{61762};
                HashSet allowedSet = new HashSet(1);
                for (Object element : allowedTags) {
                    Objects.requireNonNull(element);
                    if (!allowedSet.add(element)) {
                        ErrorReporter2.report(ObjectText.withPrefix(element, "duplicate element: "));
                        return false;
                    }
                }
                Set part1 = Collections.unmodifiableSet(allowedSet);

                Set part2 = Collections.emptySet();



                if (!this.validateMessage(offset,
                        declaredChildrenEnd,
                        nodeType,
                        depth,
                        part1,
                        part2)) {
                    return false;
                }

                break;
            }
            // Wrapper under 61733 or 61738 whose content is one nested node of type 11009 or
            // 11003. That node must fill the content exactly, because validateNode compares its
            // declared length with the range end.
            case 61756: {
                // Parent and wire type check
                if ((parentType != 61733 && parentType != 61738) || wireType != 15) {
                    return false;
                }

                if (fieldNumber != 0) {
                    return false;
                }

                // Need a full child header
                if (declaredChildrenEnd - offset < 8) {
                    return false;
                }

                // Read inner node type to decide which rule to apply
                int innerNodeType = ByteReader2.readUnsignedShort(data, offset + 2);

                switch (innerNodeType) {
                    default:
                        return false;

                    case 11009:
                    case 11003:
                        // Recursive structural validation
                        if (!this.validateNode(offset,
                                declaredChildrenEnd,
                                nodeType,
                                depth + 1)) {
                            return false;
                        }
                        break;
                }
                break;
            }

            // Empty marker under 5003: wire type 15 but no content at all.
            case 11010: {
                if (parentType != 5003 || wireType != 15 || fieldNumber != 0
                        || declaredChildrenEnd - offset != 0) {
                    return false;
                }
                break;
            }
            // Entry under 61756 with 20 bytes of content: a 32-bit kind at +8, the value 1 at +12,
            // and at +16 a tag that must be in the set given to the constructor. Kind 2 carries a
            // min at +20 and a max at +24 and adds an ArrayRange to the result list. Kinds 0, 6
            // and 8 record nothing, and any other kind adds the tag to the HashSet in source.
            case 11003: {
                if (parentType != 61756
                        || wireType != 0
                        || fieldNumber != 0
                        || declaredChildrenEnd - offset != 20) {
                    return false;
                }
                int varintKey1 = (int) ByteReader2.readUnsignedInt(nodeStart + 12, data);
                if (varintKey1 != 1) {
                    return false;
                }
                int nestedTagValue = (int) ByteReader2.readUnsignedInt(nodeStart + 16, data);

                int childType = (int) ByteReader2.readUnsignedInt(offset, data);
                Set nestedTypes = (Set) this.cache;
                boolean typeContains = nestedTypes.contains(nestedTagValue);
                if (!typeContains) {
                    return false;
                }

                if (childType == 2) {
                    long min = ByteReader2.readUnsignedInt(nodeStart + 20, data);
                    long max = ByteReader2.readUnsignedInt(nodeStart + 24, data);

                    // Both bounds must fit in an int and max must not be below min, so min 3 with
                    // max 2 is rejected while min 3 with max 3 is accepted.
                    if (min > Integer.MAX_VALUE || max > Integer.MAX_VALUE || max < min) {
                        return false;
                    }

                    ((ArrayList) this.buffer).add(

                            new ArrayRange(
                                    nestedTagValue,
                                    (int) min,
                                    (int) max,
                                    nodeStart + 24)
                    );
                    return true;
                } else if (childType != 0) {
                    if (childType != 6) {
                        if (childType != 8) {
                            ((HashSet) this.source).add(nestedTagValue);
                            return true;
                        }
                    }
                }
                break;
            }
            // Leaf under 5003 with 4 bytes of content.
            case 11008:
                if (parentType != 5003
                        || wireType != 0
                        || fieldNumber != 0
                        || declaredChildrenEnd - offset != 4) {
                    return false;
                }
                break;

            // Leaf under 61756 with 4 bytes of content holding the value 1.
            case 11009: {
                if (parentType != 61756
                        || wireType != 0
                        || fieldNumber != 0
                        || declaredChildrenEnd - offset != 4) {
                    return false;
                }

                int sizeEnum = (int) ByteReader2.readUnsignedInt(offset, data);
                if (sizeEnum != 1) {
                    return false;
                }

                break;
            }
            // Leaf under 5003 with 8 bytes of content.
            case 12011:
                if (parentType != 5003
                        || wireType != 0
                        || fieldNumber != 0
                        || declaredChildrenEnd - offset != 8) {
                    return false;
                }
                break;
            // Container that may nest in itself, under 5003 or 61764. It needs field number 1 and
            // a 61735 child, and validateMessage allows repeats of 61733, 61737 and 61764.
            case 61764: {
                // Parent check
                if (parentType != 5003 && parentType != 61764) {
                    return false;
                }
                // Wire type and field number check
                if (wireType != 15 || fieldNumber != 1) {
                    return false;
                }

                Object[] allowedTags = new Object[]{61735, 61757, 61761, 61733, 61737, 61745, 61764};
                HashSet allowedSet = new HashSet(7);
                for (Object element : allowedTags) {
                    Objects.requireNonNull(element);
                    if (!allowedSet.add(element)) {
                        ErrorReporter2.report(ObjectText.withPrefix(element, "duplicate element: "));
                        return false;
                    }
                }
                Set allowed = Collections.unmodifiableSet(allowedSet);

                Object[] requiredTags = new Object[]{61735};
                HashSet requiredSet = new HashSet(1);
                for (Object element : requiredTags) {
                    Objects.requireNonNull(element);
                    if (!requiredSet.add(element)) {
                        ErrorReporter2.report(ObjectText.withPrefix(element, "duplicate element: "));
                        return false;
                    }
                }
                Set required = Collections.unmodifiableSet(requiredSet);
                if (!this.validateMessage(offset,
                        declaredChildrenEnd,
                        nodeType,
                        depth,
                        allowed,
                        required)) {
                    return false;
                }
                break;
            }
            // Root type, valid only with parent -1. It must contain exactly one 5002, since 5002
            // is required and may not repeat.
            case 5000: {
                if (parentType != -1 || wireType != 15 || fieldNumber != 0) {
                    return false;
                }

                Object[] allowedTags = new Object[]{5002};
                HashSet allowedSet = new HashSet(1);
                for (Object element : allowedTags) {
                    Objects.requireNonNull(element);
                    if (!allowedSet.add(element)) {
                        ErrorReporter2.report(ObjectText.withPrefix(element, "duplicate element: "));
                        return false;
                    }
                }
                Set allowed = Collections.unmodifiableSet(allowedSet);

                Object[] requiredTags = new Object[]{5002};
                HashSet requiredSet = new HashSet(1);
                for (Object element : requiredTags) {
                    Objects.requireNonNull(element);
                    if (!requiredSet.add(element)) {
                        ErrorReporter2.report(ObjectText.withPrefix(element, "duplicate element: "));
                        return false;
                    }
                }
                Set required = Collections.unmodifiableSet(requiredSet);
                if (!this.validateMessage(offset,
                        declaredChildrenEnd,
                        nodeType,
                        depth,
                        allowed,
                        required)) {
                    return false;
                }
                break;
            }
            // Under 5000: at least 32 bytes of content, starting with a 16-bit zero, then the
            // value 4026 at nodeStart + 10, a length of 16 at nodeStart + 12 and a 16-byte
            // UTF-16LE name. One nested node running from nodeStart + 32 to the end is then
            // validated with this node as parent.
            case 5002: {
                if (parentType != 5000 || wireType != 15 || fieldNumber != 0) {
                    return false;
                }
                if (declaredChildrenEnd - offset < 32) {
                    return false;
                }
                // First 2 bytes must be zero
                if (ByteReader2.readUnsignedShort(data, offset) != 0) {
                    return false;
                }
                if (ByteReader2.readUnsignedShort(data, nodeStart + 10) != 4026) {
                    return false;
                }
                long nameLength = ByteReader2.readUnsignedInt(nodeStart + 12, data);
                if (nameLength != 16) {
                    return false;
                }

                // Extract 16-byte UTF-16LE string and compare to "___PPT10"
                if (!"___PPT10".equals(new String(data, nodeStart + 16, 16, StandardCharsets.UTF_16LE))) {
                    return false;
                }

                if (!this.validateNode(nodeStart + 32,
                        declaredChildrenEnd,
                        nodeType,
                        depth + 1)) {
                    return false;
                }

                // The nested node must be of type 5003
                int check = ByteReader2.readUnsignedShort(data, nodeStart + 34);
                if (check != 5003) {
                    return false;
                }
                break;
            }
            // Body under 5002, checked with wire type 0. Its children may be 12011, 11008, 61764
            // and 11010; none is required, and only 61764 is missing from the repeat list, so none
            // may appear twice.
            case 5003: {
                if (parentType != 5002 || wireType != 0 || fieldNumber != 0) {
                    return false;
                }
                Object[] allowedTags = new Object[]{12011, 11008, 61764, 11010};
                HashSet allowedSet = new HashSet(4);
                for (Object element : allowedTags) {
                    Objects.requireNonNull(element);
                    if (!allowedSet.add(element)) {
                        ErrorReporter2.report(ObjectText.withPrefix(element, "duplicate element: "));
                        return false;
                    }
                }
                Set allowed = Collections.unmodifiableSet(allowedSet);

                Set required = Collections.emptySet();
                if (!this.validateMessage(offset,
                        declaredChildrenEnd,
                        nodeType,
                        depth,
                        allowed,
                        required)) {
                    return false;
                }
                break;
            }
            // Unknown types are rejected.
            default:
                return false;
        }
        // Reached only when every rule for the type held.
        return true;
    }

    /**
     * Moves the cursor to the first non-whitespace character at or after it and returns that
     * index, or the length of source when only whitespace remains. A cursor of -1 is returned
     * unchanged.
     */
    public final int skipWhitespace() {
        int k = this.position;
        if (k != -1) {
            String string = (String) this.source;
            int len = string.length();
            for (; k < len; k++) {
                char c = string.charAt(k);
                if (c != ' ' && c != '\n' && c != '\r' && c != '\t') {
                    this.position = k;
                    return k;
                }
            }
            this.position = k;
        }
        return k;
    }

    @Override
    public final String toString() {
        // Only the lexer role has a descriptive form; other kinds use Object.toString, since their
        // source may be null or not a String.
        switch (this.kind) {
            case 2:
                return "JsonReader(source='" + ((String) this.source) + "', currentPosition=" + this.position + ")";
            default:
                return super.toString();
        }
    }


    /**
     * Kind 0: stores the size and the given array references in the shared fields.
     */
    public JsonReader(int size, int[] data, int[] fps, int[] bucketStartIndex, boolean[] live) {
        this.kind = (byte) 0;

        this.position = size;
        this.payload = data;
        this.cache = fps;
        this.buffer = bucketStartIndex;
        this.source = live;
    }

    /**
     * Kind 4 metrics aggregator: empty count and long-total maps, a pending counter of zero, and
     * no flush task until recordMetric creates one.
     */
    public JsonReader(MetricsComponent component) {
        this.kind = (byte) 4;
        this.cache = new HashMap();
        this.buffer = new HashMap();
        this.position = 0;
        this.payload = component;
    }

    /**
     * Kind 3 listener registry: targetFlags is kept in position and tested against the registry
     * flags by addListener and dispatchCompletions.
     */
    public JsonReader(CompletionRegistry registry, int targetFlags, ListenerInvoker invoker) {
        this.kind = (byte) 3;
        this.payload = new ConcurrentLinkedQueue();
        this.cache = new HashMap();
        this.buffer = registry;
        this.position = targetFlags;
        this.source = invoker;
    }

    /**
     * Kind 2 lexer over source, with the cursor at 0: a JsonPath with eight empty slots, indices
     * of -1 and depth -1, plus an empty builder for escaped strings.
     */
    public JsonReader(String source) {
        this.kind = (byte) 2;
        int i = 0;
        JsonPath path = new JsonPath();
        path.pathElements = new Object[8];
        int[] indices = new int[8];
        for (; i < 8; i++) {
            indices[i] = -1;
        }
        path.pathIndices = indices;
        path.depth = -1;
        this.payload = path;
        this.buffer = new StringBuilder();
        this.source = source;
    }

    /**
     * Skips whitespace and consumes a comma if one comes next, returning whether it did. Otherwise
     * the cursor is left on the non-whitespace character.
     */
    public final boolean consumeComma() {
        int index = this.skipWhitespace();
        String source = (String) this.source;
        if (index < source.length() && index != -1 && source.charAt(index) == ',') {
            this.position += 1;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Kind 1 validator over policy: synced is the set of tag values that 11003 entries must name,
     * and the result list, tag set and node counter start empty.
     */
    public JsonReader(byte[] policy, Set synced) {
        this.kind = (byte) 1;
        List collected = new ArrayList();

        this.buffer = collected;
        this.source = new HashSet();

        this.payload = policy;
        this.cache = synced;
    }

    /**
     * Builds the error for a failed expect. When a quote was expected and the cursor is past the
     * start, it first rereads the token one character back, restoring the cursor in finally even
     * if that read throws, and gives a dedicated message when the token matches null. Otherwise it
     * names the expected class and quotes the character before the cursor, which expect has just
     * passed, or EOF when the cursor is at the length or at 0.
     */
    public final void throwExpected(char c) {
        String source = (String) this.source;
        byte clz = CharClassifier.classify(c);
        int currentPos = this.position;
        if (currentPos > 0 && c == '"') {
            int prev = currentPos;
            String str;
            try {
                this.position = prev - 1;
                str = this.readStringLiteral();
            } finally {
                this.position = currentPos;
            }
            if (Equality.matches(str, "null")) {
                this.throwWithPath(this.position - 1, "Expected string literal but 'null' literal was found", "Use 'coerceInputValues = true' in 'Json {}' builder to coerce nulls if property has a default value.");
                throw null;
            }
        }
        // Class to description: 1 quote, 2 backslash, 4 comma, 5 colon, 6 and 7 object braces, 8
        // and 9 array brackets, 10 end of input, 127 invalid; any other class is called a valid
        // token.
        String exception = clz == 1 ? "quotation mark '\"'" : (clz == 2 ? "string escape sequence '\\'" : (clz == 4 ? "comma ','" : (clz == 5 ? "colon ':'" : (clz == 6 ? "start of the object '{'" : (clz == 7 ? "end of the object '}'" : (clz == 8 ? "start of the array '['" : (clz == 9 ? "end of the array ']'" : (clz == 10 ? "end of the input" : (clz == 127 ? "invalid token" :
                "valid token")))))))));



        int prev = currentPos;
        // Reported at position - 1, the rejected character, with flag 4 so no hint is added.
        fail(this, StringConcat.concatAll("Expected ", exception, ", but had '", prev != source.length() && prev - 1 >= 0 ? String.valueOf(source.charAt(prev - 1)) : "EOF", "' instead"), prev - 1, 4);
        throw null;
    }

    /**
     * Adds events to the count for module and category and, when metrics are enabled and the long
     * amount is not zero, adds that amount to the matching long total. It then schedules a flush.
     * With 50 or more pending events it cancels the delayed flush and posts an immediate
     * MetricsFlushTask; otherwise it creates the delayed flush on first use and schedules it with
     * 5000 if none is pending. With 48 pending, adding 2 reaches 50 and posts the task.
     */
    public final synchronized void recordMetric(String module, String category, int successEvents, long failureEvents) {
        HashMap modLogs = (HashMap) this.cache;
        Map catLogs = (Map) modLogs.get(module);
        if (catLogs == null) {
            catLogs = new HashMap();
            modLogs.put(module, catLogs);
        }

        // A null category is stored under the empty string key, so both maps use the same key for
        // it.
        String key = category != null ? category : "";
        Integer total = (Integer) catLogs.get(key);
        total = total == null ? successEvents : total + successEvents;
        catLogs.put(key, total);

        MetricsComponent component = (MetricsComponent) this.payload;
        // The long total is kept only while the setting is on; the count above is kept either way.
        if (((AppRuntime) component.runtime).config.isEnabled(null, Settings.ENABLE_METRICS) && failureEvents != 0) {
            Map bytesByMod = (HashMap) this.buffer;
            catLogs = (Map) bytesByMod.get(module);
            if (catLogs == null) {
                catLogs = new HashMap();
                bytesByMod.put(module, catLogs);
            }

            Long currentProtoBytes = (Long) catLogs.get(key);
            Long totalProtoBytes = currentProtoBytes != null ? failureEvents + currentProtoBytes : failureEvents;
            catLogs.put(key, totalProtoBytes);
        }

        int autoFlushThreshold = 50;
        // position counts events since the last flush, and flushMetrics resets it to 0.
        this.position += successEvents;

        if (this.position >= autoFlushThreshold) {
            if (this.source != null) {
                ((DelayedFlush) this.source).cancel();
            }

            component.executor().post(new MetricsFlushTask((byte) 12, this));
        } else {
            if (this.source == null) {
                this.source = new DelayedFlush(this, component, (byte) 0);
            }

            // Scheduling only when none is pending keeps the first deadline instead of pushing it
            // back on each call.
            if (!((DelayedFlush) this.source).isScheduled()) {
                if (this.source == null) {
                    this.source = new DelayedFlush(this, component, (byte) 0);
                }

                ((DelayedFlush) this.source).schedule(5000L);
            }
        }
    }

    /**
     * Drains the component first, outside the lock, then under this object's monitor turns the
     * collected counts into one MetricRecord per module and category and passes them to the
     * runtime's metrics sink. Both maps and the counter are cleared before recordAll. Because
     * recordAll runs under the monitor, concurrent recordMetric calls wait until it returns.
     */
    public final void flushMetrics() {
        ((MetricsComponent) this.payload).drain();

        synchronized (this) {
            // Cancels any delayed flush, since this flush covers its data.
            if (this.source != null) {
                ((DelayedFlush) this.source).cancel();
            }

            // Nothing recorded since the last flush: only drop the byte totals.
            Map modLogs = (HashMap) this.cache;
            if (modLogs.isEmpty()) {
                ((HashMap) this.buffer).clear();
                return;
            }

            MetricsComponent component = (MetricsComponent) this.payload;
            // While the setting is off, every record carries 0 as its long total, even if totals
            // were stored earlier.
            boolean recordBytes = ((AppRuntime) component.runtime).config.isEnabled(null, Settings.ENABLE_METRICS);

            List outList = new ArrayList();

            // module -> category -> count
            Iterator modIt = modLogs.entrySet().iterator();
            while (modIt.hasNext()) {
                Map.Entry modEntry = (Map.Entry) modIt.next();
                String module = (String) modEntry.getKey();
                Map catLogs = (Map) modEntry.getValue();

                Map bytesByCat = null;
                if (recordBytes) {
                    bytesByCat = (Map) ((HashMap) this.buffer).get(module);
                }

                Iterator catIt = catLogs.entrySet().iterator();
                while (catIt.hasNext()) {
                    Map.Entry catEntry = (Map.Entry) catIt.next();
                    String category = (String) catEntry.getKey();
                    int events = (Integer) catEntry.getValue();

                    long protoBytes = 0;
                    if (recordBytes) {
                        // A category with a count but no stored total gets 0.
                        if (bytesByCat != null && bytesByCat.containsKey(category)) {
                            protoBytes = (Long) bytesByCat.get(category);
                        }
                        outList.add(new MetricRecord(module, category, events, protoBytes));
                    } else {
                        outList.add(new MetricRecord(module, category, events, 0L));
                    }
                }
            }

            modLogs.clear();
            ((HashMap) this.buffer).clear();
            position = 0; // Reset threshold counter

            ((AppRuntime) component.runtime).metrics().recordAll(outList);

        }
    }

}
