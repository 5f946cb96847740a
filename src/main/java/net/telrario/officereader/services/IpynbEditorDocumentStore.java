/*
 * Checks a path's .ipynb ending, reads the file's text through MarkdownEditorDocumentStore, then
 * parses it as JSON and accepts it only with a "cells" array. JSON errors and the Markdown store's
 * size error are rethrown as this class's own exceptions. Drafts are parsed leniently, and
 * getCells turns the parsed JSON into simple type and text pairs. encodeDraft passes edited text
 * back to the Markdown store together with the loaded document's encoding details.
 */
package net.telrario.officereader.services;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes Jupyter notebooks for the notebook editor. The text is read and written as the
 * Markdown store does (charset, BOM, size limit); a notebook must be JSON with a "cells" array.
 */
public final class IpynbEditorDocumentStore {
    private IpynbEditorDocumentStore() {
    }

    public static final class UnsupportedDocumentException extends IOException {
        public UnsupportedDocumentException() {
            super("Unsupported notebook");
        }
    }

    public static final class SizeLimitException extends IOException {
        public SizeLimitException() {
            super("Notebook too large");
        }
    }

    /** One notebook cell: its type (code, markdown, raw …) and its text. */
    public static final class Cell {
        public final String type;
        public final String source;

        public Cell(String type, String source) {
            this.type = type;
            this.source = source;
        }

        /**
         * Any other cell_type, including the empty string a cell gets when the field is missing,
         * counts as not editable.
         */
        public boolean isEditable() {
            return "code".equals(type) || "markdown".equals(type) || "raw".equals(type);
        }
    }

    /** A read notebook: its text with encoding facts, and the parsed JSON (null for an unparsed draft). */
    public static final class LoadedDocument {
        public final MarkdownEditorDocumentStore.LoadedDocument text;
        public final JSONObject ipynb;

        public LoadedDocument(MarkdownEditorDocumentStore.LoadedDocument text, JSONObject ipynb) {
            this.text = text;
            this.ipynb = ipynb;
        }

        public String getSource() {
            return text.getSource();
        }

        public Charset getCharset() {
            return text.getCharset();
        }

        public String getCharsetName() {
            return text.getCharsetName();
        }

        public boolean hasBom() {
            return text.hasBom();
        }

        public List<Cell> getCells() {
            // Builds a new list on each call, so callers may change it freely. A draft whose JSON
            // did not parse (ipynb null) gives an empty list.
            List<Cell> cells = new ArrayList<>();
            JSONArray array = ipynb == null ? null : ipynb.optJSONArray("cells");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject cell = array.optJSONObject(i);
                // Entries of "cells" that are not JSON objects are skipped, so the list can be
                // shorter than the array.
                if (cell != null) {
                    cells.add(new Cell(cell.optString("cell_type", ""), joinSource(cell.opt("source"))));
                }
            }
            return cells;
        }
    }

    /** Cell source is either one string or a list of lines. */
    private static String joinSource(Object source) {
        // Lines are concatenated exactly as stored, with no separator added: ["a\n", "b"] becomes
        // "a\nb". A missing entry adds "".
        if (source instanceof JSONArray) {
            StringBuilder sb = new StringBuilder();
            JSONArray lines = (JSONArray) source;
            for (int i = 0; i < lines.length(); i++) {
                sb.append(lines.optString(i, ""));
            }
            return sb.toString();
        }
        // A missing source gives "", and any other single value gives its string form.
        return source == null ? "" : String.valueOf(source);
    }

    public static boolean supportsPath(String path) {
        // Locale.ROOT keeps the lower-casing independent of the device language, so "NOTES.IPYNB"
        // matches everywhere.
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".ipynb");
    }

    public static LoadedDocument read(File file) throws IOException {
        // The name is checked before any reading, so a file with another extension is refused
        // without being opened.
        if (file == null || !supportsPath(file.getName())) {
            throw new UnsupportedDocumentException();
        }
        MarkdownEditorDocumentStore.LoadedDocument text = readText(file);
        try {
            JSONObject ipynb = new JSONObject(text.getSource());
            // Valid JSON without a "cells" array, such as {"cells": {}}, is rejected the same way
            // as unparsable text, so callers handle a single exception type.
            if (!(ipynb.opt("cells") instanceof JSONArray)) {
                throw new UnsupportedDocumentException();
            }
            return new LoadedDocument(text, ipynb);
        } catch (JSONException e) {
            throw new UnsupportedDocumentException();
        }
    }

    /** A draft is the editor's own text, kept even when it is not (yet) valid JSON. */
    public static LoadedDocument readDraft(File draft, String fileName) throws IOException {
        MarkdownEditorDocumentStore.LoadedDocument text = readText(draft);
        JSONObject ipynb;
        try {
            // A draft whose text does not parse is still returned with its text and a null ipynb,
            // so unfinished edits are not lost.
            ipynb = new JSONObject(text.getSource());
        } catch (JSONException e) {
            ipynb = null;
        }
        return new LoadedDocument(text, ipynb);
    }

    public static byte[] encodeDraft(LoadedDocument document, String source) throws IOException {
        // A null document or source gives null rather than an exception.
        if (document == null || source == null) {
            return null;
        }
        // Passes the loaded document's text record so the new bytes are encoded with the same
        // charset and BOM facts.
        return MarkdownEditorDocumentStore.encode(document.text, source);
    }

    private static MarkdownEditorDocumentStore.LoadedDocument readText(File file) throws IOException {
        try {
            return MarkdownEditorDocumentStore.read(file);
        } catch (MarkdownEditorDocumentStore.SizeLimitException e) {
            throw new SizeLimitException();
        }
    }
}
