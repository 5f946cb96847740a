/*
 * Looks up a fixed table of short language keys and returns a name for each, or null for null or
 * unlisted keys. Many keys return themselves; some short aliases return a different name, such as
 * "hs" giving "haskell".
 */
package com.talmelia.highlightjs.utils;

public final class LanguageAssets {

    private LanguageAssets() {
    }

    /**
     * Matching is exact and case-sensitive because a String switch compares with equals, so
     * "Haskell" or " hs" returns null.
     */
    public static String asset(String value) {
        // Needed because switching on a null String throws NullPointerException.
        if (value == null) return null;
        switch (value) {
            // Every key from here through "gherkin" returns itself unchanged.
            case "1c": return "1c";
            case "accesslog": return "accesslog";
            case "actionscript": return "actionscript";
            case "subunit": return "subunit";
            case "coffeescript": return "coffeescript";
            case "capnproto": return "capnproto";
            case "smalltalk": return "smalltalk";
            case "applescript": return "applescript";
            case "apache": return "apache";
            case "autoit": return "autoit";
            case "avrasm": return "avrasm";
            case "axapta": return "axapta";
            case "delphi": return "delphi";
            case "django": return "django";
            case "dockerfile": return "dockerfile";
            case "elixir": return "elixir";
            case "erlang": return "erlang";
            case "fsharp": return "fsharp";
            case "gradle": return "gradle";
            case "groovy": return "groovy";
            case "irpf90": return "irpf90";
            case "matlab": return "matlab";
            case "maxima": return "maxima";
            case "monkey": return "monkey";
            case "oxygene": return "oxygene";
            case "protobuf": return "protobuf";
            case "prolog": return "prolog";
            case "brainfuck": return "brainfuck";
            case "scheme": return "scheme";
            case "mojolicious": return "mojolicious";
            case "stylus": return "stylus";
            case "thrift": return "thrift";
            case "asciidoc": return "asciidoc";
            case "x86asm": return "x86asm";
            case "parser3": return "parser3";
            case "aspectj": return "aspectj";
            case "fortran": return "fortran";
            case "moonscript": return "moonscript";
            case "roboconf": return "roboconf";
            case "vbscript": return "vbscript";
            case "profile": return "profile";
            case "gherkin": return "gherkin";
            // Short keys begin here; some keep their name, like "d", while others map to a longer
            // one.
            case "d": return "d";
            // "k" gives "q", which is a different name, not a spelled-out form of the key.
            case "k": return "q";
            case "v": return "verilog";
            case "i7": return "inform7";
            case "hs": return "haskell";
            case "hx": return "haxe";
            case "hy": return "hy";
            case "pf": return "pf";
            case "pp": return "puppet";
            case "ps": return "powershell";
            case "tp": return "tp";
            case "xl": return "xl";
            case "xq": return "xquery";
            case "ada": return "ada";
            case "arm": return "armasm";
            case "awk": return "awk";
            // "bat" and "dos" both give "dos", so two keys can share one result.
            case "bat": return "dos";
            case "bnf": return "bnf";
            case "coq": return "coq";
            case "cos": return "cos";
            case "csp": return "csp";
            case "dns": return "dns";
            case "dos": return "dos";
            case "dts": return "dts";
            case "elm": return "elm";
            case "fix": return "fix";
            case "hbs": return "handlebars";
            case "mel": return "mel";
            // "mma" gives "mathematica"; the result can differ entirely from the key's letters.
            case "mma": return "mathematica";
            case "nim": return "nim";
            case "nix": return "nix";
            case "p21": return "step21";
            case "qml": return "qml";
            case "rib": return "rib";
            case "rsl": return "rsl";
            case "sci": return "scilab";
            case "tap": return "tap";
            case "tcl": return "tcl";
            // "tex" gives "latex", so the key can be the end of the result rather than its start.
            case "tex": return "latex";
            case "vim": return "vim";
            case "zep": return "zephir";
            case "abnf": return "abnf";
            case "dart": return "dart";
            case "dust": return "dust";
            case "ebnf": return "ebnf";
            case "flix": return "flix";
            case "gams": return "gams";
            case "glsl": return "glsl";
            case "golo": return "golo";
            case "haml": return "haml";
            case "http": return "http";
            case "ldif": return "ldif";
            case "leaf": return "leaf";
            case "lisp": return "lisp";
            case "llvm": return "llvm";
            case "n1ql": return "n1ql";
            case "nsis": return "nsis";
            case "pony": return "pony";
            // "scad" gives "openscad", the only key between "abnf" and "vhdl" that does not return
            // itself.
            case "scad": return "openscad";
            case "stan": return "stan";
            case "twig": return "twig";
            case "vala": return "vala";
            case "vhdl": return "vhdl";
            // From here to the end, every key again returns itself.
            case "basic": return "basic";
            case "clean": return "clean";
            case "cmake": return "cmake";
            case "crmsh": return "crmsh";
            case "excel": return "excel";
            case "gauss": return "gauss";
            case "gcode": return "gcode";
            case "lasso": return "lasso";
            case "mizar": return "mizar";
            case "nginx": return "nginx";
            case "ocaml": return "ocaml";
            case "scala": return "scala";
            case "smali": return "smali";
            case "stata": return "stata";
            case "dsconfig": return "dsconfig";
            case "autohotkey": return "autohotkey";
            case "processing": return "processing";
            case "ruleslanguage": return "ruleslanguage";
            case "clojure": return "clojure";
            case "mercury": return "mercury";
            case "crystal": return "crystal";
            case "livecodeserver": return "livecodeserver";
            case "livescript": return "livescript";
            // Any unlisted key yields null, the same as null input, so callers can't tell the two
            // apart from the result.
            default: return null;
        }
    }
}
