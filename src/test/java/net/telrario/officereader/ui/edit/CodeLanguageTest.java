/*
 * Checks CodeLanguage's static path helpers: extensionOf takes the text after the last dot of the
 * final path segment, lowercased. forPath maps that extension to a language constant and falls
 * back to TEXT, and supportsPath and isPlainTextPath decide which files the editors accept.
 */
package net.telrario.officereader.ui.edit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CodeLanguageTest {

    @Test
    public void extensionIsWhatFollowsTheLastDotOfTheFileNameLowercased() {
        assertEquals("java", CodeLanguage.extensionOf("/src/Main.JAVA"));
        // A dot in a directory name doesn't count, and a trailing dot gives an empty extension, as
        // does a name with no dot.
        assertEquals("", CodeLanguage.extensionOf("/dir.d/Makefile"));
        assertEquals("", CodeLanguage.extensionOf("notes."));
        // A leading dot still starts an extension, so a hidden file's name after the dot is
        // returned.
        assertEquals("bashrc", CodeLanguage.extensionOf("/home/.bashrc"));
    }

    @Test
    public void languageFollowsTheExtensionAndUnknownOnesAreText() {
        assertEquals(CodeLanguage.XML, CodeLanguage.forPath("/maps/route.KML"));
        assertEquals(CodeLanguage.CPP, CodeLanguage.forPath("a.hpp"));
        assertEquals(CodeLanguage.ADA, CodeLanguage.forPath("pkg.adb"));
        assertEquals(CodeLanguage.TEXT, CodeLanguage.forPath("readme.txt"));
        // Unknown extensions such as zip also map to TEXT, so forPath alone doesn't reject them;
        // supportsPath below does.
        assertEquals(CodeLanguage.TEXT, CodeLanguage.forPath("archive.zip"));
    }

    @Test
    public void editorsTakeCodeAndKnownTextFilesOnly() {
        assertTrue(CodeLanguage.supportsPath("style.css"));
        assertTrue(CodeLanguage.supportsPath("app.properties"));
        assertFalse(CodeLanguage.supportsPath("archive.zip"));
        assertFalse(CodeLanguage.supportsPath(""));
        assertTrue(CodeLanguage.isPlainTextPath("a.TEXT"));
        // Case is ignored for the plain-text check, but log is not among the extensions it
        // accepts.
        assertFalse(CodeLanguage.isPlainTextPath("a.log"));
    }
}
