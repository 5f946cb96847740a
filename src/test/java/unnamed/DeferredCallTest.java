/*
 * Parses a one-element document with XMLBeans and moves a cursor onto that element. It then runs a
 * DeferredCall that sets an attribute and reads the attribute back through the cursor's public
 * API.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.impl.store.Cursor;
import org.apache.xmlbeans.impl.store.Locale;
import org.junit.Test;

/** The deferred calls on an XML cursor. */
public class DeferredCallTest {

    @Test
    public void cursorCallSetsTheAttribute() throws Exception {
        try (XmlCursor cursor = XmlObject.Factory.parse("<cell/>").newCursor()) {
            // Moves from the document start onto the cell element, which DeferredCall then acts
            // on.
            cursor.toFirstChild();
            // Run inside the cursor's locale, as the cursor's own wrapper runs such a call.
            Method localeOf = Cursor.class.getDeclaredMethod("locale");
            localeOf.setAccessible(true);
            Locale locale = (Locale) localeOf.invoke(cursor);
            // enter and exit must pair, so exit sits in finally and still runs when the assertion
            // fails.
            locale.enter();
            try {
                // get returns Boolean.TRUE once the attribute is set.
                assertEquals(Boolean.TRUE, new DeferredCall((Cursor) cursor, new QName("style"), "bold").get());
            } finally {
                locale.exit();
            }
            // This is read after exit, through the ordinary cursor API.
            assertEquals("bold", cursor.getAttributeText(new QName("style")));
        }
    }
}
