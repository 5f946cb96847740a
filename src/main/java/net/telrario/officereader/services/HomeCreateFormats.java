/*
 * Maps a file suffix to the editor that opens it and keeps a table of code extensions with
 * language labels for the create-file search. editor checks fixed document suffixes first and
 * falls back to labelsByExtension, so every registered code extension resolves to CODE. The static
 * block fills the table through registerLabel and then freezes its keys, in registration order,
 * into codeExtensionList, which searchCode filters by extension prefix or label text.
 */
package net.telrario.officereader.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * File formats available when creating a new file.
 */
public final class HomeCreateFormats {
    // Which editor opens a file extension
    public enum Editor {
        OFFICE, TEXT, PDF, HWP, MARKDOWN, CODE, TABLE, RTF, HTML, NOTEBOOK
    }

    public static boolean isCodeExtension( String extension ) {
        return labelsByExtension.containsKey( extension );
    }

    /**
     * Exact, case-sensitive lookup that returns null for an unregistered extension.
     */
    public static String codeLabel( String extension ) {
        return labelsByExtension.get( extension );
    }

    public static List<String> codeExtensions() {
        return codeExtensionList;
    }

    /** Returns whether the given suffix, in any letter case, opens in one of the editors. */
    public static boolean isKnownSuffix( String suffix ) {
        suffix = suffix != null ? suffix.toLowerCase( Locale.ROOT ) : null;
        return isSupported( suffix );
    }

    public static Editor editor( String suffix ) {
        if( suffix == null ) {
            return null;
        }
        // Matching is case-sensitive, so "DOCX" gives null here, while isKnownSuffix lowercases
        // first. "toml" opens in CODE through its own case but has no label, so
        // isCodeExtension("toml") is false and it is not in codeExtensionList.
        switch( suffix ) {
            case "docx":
            case "pptx":
            case "xlsx":
                return Editor.OFFICE;
            case "txt":
                return Editor.TEXT;
            case "pdf":
                return Editor.PDF;
            case "hwp":
                return Editor.HWP;
            case "md":
                return Editor.MARKDOWN;
            case "ipynb":
                return Editor.NOTEBOOK;
            case "rtf":
                return Editor.RTF;
            case "html":
            case "xhtml":
                return Editor.HTML;
            case "csv":
            case "tsv":
                return Editor.TABLE;
            case "toml":
                return Editor.CODE;
            default:
                return HomeCreateFormats.isCodeExtension( suffix ) ? Editor.CODE : null;
        }
    }

    public static boolean isSupported( String suffix ) {
        return suffix != null && editor( suffix ) != null;
    }

    public static List<String> searchCode( String query ) {
        if( query == null ) {
            query = "";
        }
        query = query.trim().toLowerCase( Locale.ROOT );

        // A null or empty query returns the shared unmodifiable list; any other query gets a new
        // list.
        if( query.isEmpty() ) {
            return codeExtensionList;
        }

        // A leading dot limits matching to extension prefixes: ".c" gives css, c, cpp and cc in
        // registration order. A lone "." leaves an empty prefix, which every extension matches.
        boolean matchExtensionOnly = query.startsWith(".");
        if( matchExtensionOnly ) {
            query = query.substring(1);
        }

        final ArrayList<String> result = new ArrayList<>();
        for( String extension : codeExtensionList ) {
            boolean matchesExtension = extension.startsWith(query);
            // Without the dot the label is searched as well: "script" matches js, ts, jsx, tsx, es
            // and es6 through their labels.
            boolean matchesLabel = !matchExtensionOnly && labelsByExtension.get(extension).toLowerCase( Locale.ROOT ).contains(query);

            if( matchesExtension || matchesLabel ) {
                result.add( extension );
            }
        }

        return result;
    }

    // Code extension to language label, in registration order.
    public static final LinkedHashMap<String, String> labelsByExtension = new LinkedHashMap<>();

    /**
     * Registering an extension again replaces its label but keeps its first position in the map.
     */
    public static void registerLabel( String label, String... extensions ) {
        for( String extension : extensions ) {
            labelsByExtension.put( extension, label );
        }
    }

    public static final List<String> codeExtensionList;
    static {
        // Runs after labelsByExtension is set, because static initializers run in source order and
        // the map is declared above this block.
        registerLabel( "Python", "py" );
        registerLabel( "JavaScript", "js" );
        registerLabel( "TypeScript", "ts" );
        registerLabel( "JSON", "json" );
        registerLabel( "XML", "xml" );
        registerLabel( "CSS", "css" );
        registerLabel( "Java", "java" );
        registerLabel( "Kotlin", "kt" );
        registerLabel( "C", "c" );
        registerLabel( "C++", "cpp", "cc", "hpp", "hh" );
        registerLabel( "Rust", "rs" );
        registerLabel( "Dart", "dart" );
        registerLabel( "SQL", "sql" );
        registerLabel( "YAML", "yaml", "yml" );
        registerLabel( "JavaScript (JSX)", "jsx" );
        registerLabel( "TypeScript (TSX)", "tsx" );
        registerLabel( "ECMAScript", "es", "es6" );
        registerLabel( "JavaServer Pages", "jsp" );
        registerLabel( "Ada", "ada", "adb" );
        registerLabel( "Lisp", "lisp" );
        registerLabel( "Haml", "haml" );
        registerLabel( "INI", "ini" );
        registerLabel( "Java Properties", "properties" );

        // Built once here, so extensions registered after class initialization appear in
        // isCodeExtension and codeLabel but not in codeExtensionList or searchCode.
        codeExtensionList = Collections.unmodifiableList( new ArrayList<>( labelsByExtension.keySet() ) );
    }
}
