/*
 * Checks that JsonSourceHighlighter wraps JSON tokens in highlight.js span classes, marking keys
 * as hljs-attr, other strings as hljs-string, numbers and literals by type, and escaping HTML in
 * the text.
 */
package com.talmelia.highlightjs.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JsonSourceHighlighterTest {

    @Test
    public void stringsAfterAnOpeningBraceOrAnObjectsCommaAreKeys() {
        // The strings inside the array are values even though commas come before them; only a
        // comma inside an object makes the next string a key.
        assertEquals("{<span class=\"hljs-attr\">\"a\"</span>: [<span class=\"hljs-string\">\"b\"</span>, "
                        + "<span class=\"hljs-string\">\"c\"</span>], <span class=\"hljs-attr\">\"d\"</span>:"
                        + "<span class=\"hljs-string\">\"e\"</span>}",
                JsonSourceHighlighter.highlight("{\"a\": [\"b\", \"c\"], \"d\":\"e\"}"));
    }

    @Test
    public void literalsNeedADelimiterAndNumbersTakeSignsAndExponents() {
        // "nullish" stays plain because the letters after "null" are no delimiter; the number
        // keeps its minus sign, its decimal part and its signed exponent.
        assertEquals("[<span class=\"hljs-literal\">true</span>,nullish,<span class=\"hljs-number\">-1.5e+3</span>,"
                        + "<span class=\"hljs-literal\">null</span>]",
                JsonSourceHighlighter.highlight("[true,nullish,-1.5e+3,null]"));
    }

    @Test
    public void malformedInputIsEscapedAndItsSpansStayClosed() {
        // The unterminated key runs to the end of the input, its escaped quote stays inside it, <,
        // > and & become entities, and its span is still closed.
        assertEquals("{<span class=\"hljs-attr\">\"a\\\"&lt;b&gt;&amp;</span>",
                JsonSourceHighlighter.highlight("{\"a\\\"<b>&"));
    }
}
