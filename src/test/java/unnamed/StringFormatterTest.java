/*
 * Checks that lenientFormat fills each %s placeholder in turn, writing the integers 5 and 3 as
 * text.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StringFormatterTest {
    @Test
    public void eachArgumentTakesItsPlaceholder() {
        assertEquals("index (5) must be less than size (3)",
                StringFormatter.lenientFormat("%s (%s) must be less than size (%s)", "index", 5, 3));
    }
}
