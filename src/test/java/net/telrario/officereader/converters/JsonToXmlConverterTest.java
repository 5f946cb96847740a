/*
 * Checks the JSON-to-XML direction through XmlToJsonConverterTest's convert helper, which takes a
 * file name and its text. The expected output has a declaration line, three-space indents, and one
 * element per array entry, each under the array's key.
 */
package net.telrario.officereader.converters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JsonToXmlConverterTest {

    @Test
    public void jsonBecomesXmlWithArraysAsRepeatedElements() throws Exception {
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<shop>\n   <name>Corner</name>\n   <items>a</items>\n"
                        + "   <items>b</items>\n   <open>true</open>\n   <n>3</n>\n</shop>\n",
                XmlToJsonConverterTest.convert("shop.json", "{\"shop\":{\"name\":\"Corner\",\"items\":[\"a\",\"b\"],\"open\":true,\"n\":3}}"));
    }

    @Test
    public void aRootArrayGetsOneRootElement() throws Exception {
        // A top-level array has no key, so its entries become item elements under a single root.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n   <item>a</item>\n   <item>b</item>\n</root>\n",
                XmlToJsonConverterTest.convert("list.json", "[\"a\",\"b\"]"));
    }
}
