package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JsonEscapesTest {
    @Test
    public void controlCharactersGetTheirJsonEscapes() {
        assertEquals("\\u0001", JsonEscapes.escapeStrings[1]);
        assertEquals("\\u001f", JsonEscapes.escapeStrings[31]);
        assertEquals("\\t", JsonEscapes.escapeStrings['\t']);
        assertEquals("\\n", JsonEscapes.escapeStrings['\n']);
    }
}
