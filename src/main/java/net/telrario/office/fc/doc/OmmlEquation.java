/*
 * Converts an OMML element tree into immutable Node trees in one recursive pass: parseElement
 * dispatches on each element's name, and every construct keeps its children at fixed positions.
 * Missing children become the shared EMPTY node, never null, so rendering can index children
 * freely. Empty results are dropped from lists, and nested sequences are merged into their parent.
 * The constructor renders the root once with toLinear and normalizes the whitespace, caching the
 * accessible text; because the tree is immutable, that cached text cannot go stale.
 */
package net.telrario.office.fc.doc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.telrario.office.fc.dom4j.Element;

import unnamed.ErrorFactory;
import unnamed.MathHelper;
import unnamed.ProcessStateHolder;

/**
 * A lightweight structural model for OOXML Math ({@code m:oMath}).
 *
 * <p>OMML elements are mapped to this immutable model in one recursive pass,
 * which keeps structural nodes such as fractions, roots, scripts, matrices,
 * N-ary operators and delimiters, and derives a readable linear accessible
 * text (for example {@code (x + y)/(2)}).
 */
public final class OmmlEquation
{
    /**
     * A math node kind mapped from one OMML construct.
     */
    public enum Kind
    {
        /**
         * Kind of the shared blank node; child lists skip it and it renders as an empty string.
         */
        EMPTY,
        /** {@code m:t}. */
        TEXT,
        /** Any other element; render children in order. */
        SEQUENCE,
        /** {@code m:f}; children are numerator and denominator. */
        FRACTION,
        /** {@code m:rad}; children are degree and radicand. */
        ROOT,
        /** {@code m:sSup} and {@code m:limUpp}; children are base and superscript. */
        SUPERSCRIPT,
        /** {@code m:sSub} and {@code m:limLow}; children are base and subscript. */
        SUBSCRIPT,
        /** {@code m:sSubSup}; children are base, subscript, and superscript. */
        SUB_SUPERSCRIPT,
        /** {@code m:sPre}; children are base, subscript, and superscript. */
        PRE_SUB_SUPERSCRIPT,
        /** {@code m:nary}; value is the operator, children are limits and body. */
        NARY,
        /** {@code m:d}; value and secondary value are the brackets, children are delimited terms. */
        DELIMITER,
        /** {@code m:m} and {@code m:eqArr}; children are rows. */
        MATRIX,
        /** {@code m:mr}; children are matrix cells or aligned terms. */
        ROW,
        /** {@code m:func}; children are function name and argument. */
        FUNCTION,
        /** {@code m:acc}; value is the accent string. */
        ACCENT,
        /** {@code m:bar}. */
        BAR,
        /** {@code m:groupChr}; value is the grouping character. */
        GROUP,
        /** {@code m:borderBox}. */
        BORDER_BOX,
        /** {@code m:phant}. */
        PHANTOM,
    }

    /**
     * A typed math-tree node. Text is kept in {@code value}; structured children
     * are kept in an immutable {@code children} list with fixed positional
     * semantics documented on each {@link Kind}.
     */
    public static final class Node
    {
        private final Kind kind;

        /**
         * Never null, because the constructor replaces null with an empty string; used by TEXT,
         * NARY, DELIMITER, ACCENT and GROUP.
         */
        private final String value;

        /**
         * Set only for DELIMITER, where it holds the closing bracket; empty for every other kind.
         */
        private final String secondaryValue;

        private final List<Node> children;

        private Node(Kind kind, String value, String secondaryValue, List<Node> children)
        {
            this.kind = kind;
            // Replacing null with empty text lets toLinear concatenate values without producing
            // the text "null".
            this.value = value == null ? "" : value;
            this.secondaryValue = secondaryValue == null ? "" : secondaryValue;
            // Store structural children as an immutable copy so consumers cannot
            // mutate the equation model after parsing. The empty case shares one
            // constant list.
            this.children = (children == null || children.isEmpty())
                    ? Collections.<Node>emptyList()
                    : Collections.unmodifiableList(new ArrayList<Node>(children));
        }

        /**
         * Returns the same list as getChildren, with a raw type; callers cannot modify it.
         */
        public static List childrenOf(Node node) { return node.children; }

        public static Kind kindOf(Node node) { return node.kind; }

        public static String secondaryValueOf(Node node) { return node.secondaryValue; }

        public static String valueOf(Node node) { return node.value; }

        public List<Node> getChildren() { return children; }

        public Kind getKind() { return kind; }

        public String getSecondaryValue() { return secondaryValue; }

        public String getValue() { return value; }

        /** The child at {@code index}, or the shared empty node when out of range. */
        public Node child(int index)
        {
            // A node built with fewer children, such as a delimiter with no terms, yields EMPTY
            // here, which renders as an empty string.
            if(index >= 0 && index < children.size())
            {
                return children.get(index);
            }
            return OmmlEquation.blankNode();
        }
    }

    /** Returns the shared empty node. */
    public static Node blankNode()
    {
        return emptyNode();
    }

    /** Shared blank equation node used for missing OMML children. */
    private static final Node EMPTY =
            new Node(Kind.EMPTY, "", "", null);

    /**
     * Returns direct child elements in document order, or an empty list for a
     * missing element.
     */
    private static List<Element> childElements(Element builder)
    {
        // A missing element behaves like one without children, so callers need no null check.
        if(builder == null)
        {
            return Collections.emptyList();
        }
        return builder.elements();
    }

    /**
     * Creates a sequence node from the given children.
     */
    public static Node createSyntheticSequence(List<Node> children)
    {
        // Unlike sequence, this always builds a SEQUENCE node, even for zero or one child; the
        // List argument selects the List overload, not the varargs one.
        return nodeWithValue(Kind.SEQUENCE, "", "", children);
    }

    /**
     * Creates a text node with the given value.
     */
    public static Node createSyntheticText(String value)
    {
        // The String argument selects the two-argument overload, which builds a TEXT node with no
        // children.
        return node(Kind.TEXT, value);
    }

    /**
     * Returns a shared empty equation node instead of null, so optional OMML
     * children can be traversed without null checks.
     */
    private static Node emptyNode()
    {
        return EMPTY;
    }

    /**
     * Joins child renderings with a caller-controlled delimiter while omitting
     * empty fragments.
     */
    private static String join(List<Node> nodes, String delimiter, boolean bareContext)
    {
        StringBuilder sb = new StringBuilder();
        for(Node n : nodes)
        {
            // Example: renderings "a", "" and "b" joined with ", " give "a, b"; skipping empty
            // fragments prevents doubled delimiters.
            String s = toLinear(n, bareContext);
            if (!s.isEmpty())
            {
                if (sb.length() > 0)
                {
                    sb.append(delimiter);
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /**
     * Convenience factory for structural nodes without values, built through
     * {@link #nodeWithValue(Kind, String, String, List)}.
     */
    private static Node node(Kind kind, Node... children)
    {
        List<Node> list = new ArrayList<Node>();
        if(children != null)
        {
            Collections.addAll(list, children);
        }
        // Passing the assembled List<Node> resolves to the List overload, so this does not call
        // itself.
        return nodeWithValue(kind, "", "", list);
    }

    private static Node nodeWithValue(Kind kind, String value, String secondaryValue, Node... children)
    {
        List<Node> list = new ArrayList<Node>();
        if(children != null)
        {
            Collections.addAll(list, children);
        }
        return nodeWithValue(kind, value, secondaryValue, list);
    }

    /**
     * Trims the text and collapses runs of spaces, tabs, carriage returns,
     * form feeds and vertical tabs into single spaces.
     */
    private static String normalizeWhitespace(String text)
    {
        if(text == null)
        {
            return "";
        }
        // Line feeds are not in the collapsed character class, so an inner line feed is kept; only
        // the trim removes line feeds at the ends. Example: "  a \t b " becomes "a b".
        return text.trim().replaceAll("[\\t\\x0B\\f\\r ]+", " ");
    }

    /**
     * Wraps the text in parentheses; {@code null} counts as empty text.
     */
    private static String parenthesize(String text)
    {
        return MathHelper.join(new StringBuilder("("), text == null ? "" : text, ")");
    }

    /**
     * Entry point for parsing {@code m:oMath} and {@code m:oMathPara}.
     */
    public static OmmlEquation parse(Element ommlRoot)
    {
        // A null root also works, because parseElement maps null to the empty node.
        return new OmmlEquation(parseElement(ommlRoot));
    }

    private static List<Node> parseAllChildren(Element parent)
    {
        List<Node> children = new ArrayList<Node>();
        for(Element child : childElements(parent))
        {
            Node node = parseElement(child);
            // Empty results, such as property elements without any m:t, are dropped rather than
            // kept as placeholders.
            if(Node.kindOf(node) == Kind.EMPTY)
            {
                continue;
            }
            // Only the fallback path creates SEQUENCE nodes, and only for two or more children, so
            // flattening splices those children directly into this list.
            if(Node.kindOf(node) == Kind.SEQUENCE)
            {
                // Nested sequences are flattened into the parent.
                children.addAll(Node.childrenOf(node));
            }
            else
            {
                children.add(node);
            }
        }
        return children;
    }

    /**
     * Parses an optional named child and substitutes an empty node when the
     * child is missing, so every construct keeps a fixed arity.
     */
    private static Node parseChild(Element parent, String qName)
    {
        // When the named child is absent, parseElement receives null and returns EMPTY, which
        // keeps the child's slot.
        Element child = parent == null ? null : parent.element(qName);
        return parseElement(child);
    }

    private static Node parseElement(Element element)
    {
        if(element == null)
        {
            return emptyNode();
        }

        // Dispatch uses the local name only, so the namespace prefix does not matter. Names not
        // matched below, such as m:oMath, m:r, m:num or m:e, fall through to a sequence of their
        // parsed children. For example, an m:r holding m:rPr and m:t becomes just the TEXT node,
        // because the property child parses to EMPTY and a single remaining child is returned as
        // is.
        String name = element.getName();
        if("t".equals(name))
        {
            // The raw text is kept with its spacing; whitespace is normalized only in the final
            // accessible text.
            return node(Kind.TEXT, safeText(element));
        }

        if("f".equals(name))
        {
            // Numerator at index 0 and denominator at index 1, the positions toLinear reads.
            return node(Kind.FRACTION,
                    parseChild(element, "num"),
                    parseChild(element, "den"));
        }

        if("rad".equals(name))
        {
            // The degree comes first and is often absent, in which case it becomes EMPTY and the
            // root renders without a degree.
            return node(Kind.ROOT,
                    parseChild(element, "deg"),
                    parseChild(element, "e"));
        }

        if("sSup".equals(name))
        {
            return node(Kind.SUPERSCRIPT,
                    parseChild(element, "e"),
                    parseChild(element, "sup"));
        }

        if("sSub".equals(name))
        {
            return node(Kind.SUBSCRIPT,
                    parseChild(element, "e"),
                    parseChild(element, "sub"));
        }

        if("sSubSup".equals(name))
        {
            return node(Kind.SUB_SUPERSCRIPT,
                    parseChild(element, "e"),
                    parseChild(element, "sub"),
                    parseChild(element, "sup"));
        }

        if("sPre".equals(name))
        {
            return node(Kind.PRE_SUB_SUPERSCRIPT,
                    parseChild(element, "e"),
                    parseChild(element, "sub"),
                    parseChild(element, "sup"));
        }

        // Lower and upper limits reuse the script kinds, with m:lim as the second child, so they
        // render the same way as subscripts and superscripts.
        if("limLow".equals(name))
        {
            return node(Kind.SUBSCRIPT,
                    parseChild(element, "e"),
                    parseChild(element, "lim"));
        }

        if("limUpp".equals(name))
        {
            return node(Kind.SUPERSCRIPT,
                    parseChild(element, "e"),
                    parseChild(element, "lim"));
        }

        if("nary".equals(name))
        {
            Element props = element.element("naryPr");
            // The default operator applies when naryPr, its chr child, or the val attribute is
            // missing or empty.
            String chr = propertyCharacter(props, "chr", "\u222b");
            // Children are ordered lower limit, upper limit, body, the order toLinear reads back
            // as indexes 0, 1 and 2.
            return nodeWithValue(Kind.NARY, chr, "",
                    parseChild(element, "sub"),
                    parseChild(element, "sup"),
                    parseChild(element, "e"));
        }

        if("d".equals(name))
        {
            Element props = element.element("dPr");
            String beginCharacter = propertyCharacter(props, "begChr", "(");
            String endCharacter = propertyCharacter(props, "endChr", ")");
            // The opening and closing brackets go into value and secondaryValue; each non-empty
            // m:e becomes one term, so two terms x and y render as "(x, y)" with the defaults.
            return nodeWithValue(Kind.DELIMITER, beginCharacter, endCharacter, parseNamedChildren(element, "e"));
        }

        if("m".equals(name))
        {
            List<Node> rows = new ArrayList<Node>();
            for(Element row : childElements(element))
            {
                // Only m:mr children become rows; property children such as m:mPr are ignored.
                if("mr".equals(row.getName()))
                {
                    // A row keeps only its non-empty m:e cells, so rows in one matrix may differ
                    // in length.
                    rows.add(nodeWithValue(Kind.ROW, "", "", parseNamedChildren(row, "e")));
                }
            }
            return nodeWithValue(Kind.MATRIX, "", "", rows);
        }

        if("func".equals(name))
        {
            return node(Kind.FUNCTION,
                    parseChild(element, "fName"),
                    parseChild(element, "e"));
        }

        if("eqArr".equals(name))
        {
            List<Node> rows = new ArrayList<Node>();
            // Each m:e line of an equation array becomes a one-cell row, so lines a and b render
            // like a one-column matrix, "a; b" inside the matrix brackets.
            for(Node item : parseNamedChildren(element, "e"))
            {
                rows.add(node(Kind.ROW, item));
            }
            return nodeWithValue(Kind.MATRIX, "", "", rows);
        }

        if("acc".equals(name))
        {
            Element props = element.element("accPr");
            // The accent character is kept as the node value, with the accented expression as the
            // only child.
            return nodeWithValue(Kind.ACCENT, propertyCharacter(props, "chr", "\u02c6"), "", parseChild(element, "e"));
        }

        if("bar".equals(name))
        {
            return node(Kind.BAR, parseChild(element, "e"));
        }

        if("groupChr".equals(name))
        {
            Element props = element.element("groupChrPr");
            return nodeWithValue(Kind.GROUP, propertyCharacter(props, "chr", "\u23de"), "", parseChild(element, "e"));
        }

        if("borderBox".equals(name))
        {
            return node(Kind.BORDER_BOX, parseChild(element, "e"));
        }

        if("phant".equals(name))
        {
            return node(Kind.PHANTOM, parseChild(element, "e"));
        }

        if("box".equals(name))
        {
            // A box adds no node of its own; its content takes its place in the tree.
            return parseChild(element, "e");
        }

        // Any other element is treated as a sequence of its parsed children.
        return sequence(parseAllChildren(element));
    }

    /**
     * Parses only children with a specific name, such as repeated m:e entries in
     * delimiters and matrices, skipping empty results.
     */
    private static List<Node> parseNamedChildren(Element parent, String qName)
    {
        List<Node> nodes = new ArrayList<Node>();
        for(Element child : childElements(parent))
        {
            if(qName.equals(child.getName()))
            {
                Node node = parseElement(child);
                // Empty entries are dropped, so an m:e with no content does not leave a blank term
                // between delimiter commas.
                if(Node.kindOf(node) != Kind.EMPTY)
                {
                    nodes.add(node);
                }
            }
        }
        return nodes;
    }

    /**
     * Extracts {@code val} from a property child and falls back to a default
     * when the property or its value is absent or empty.
     */
    private static String propertyCharacter(Element props, String qName, String defaultValue)
    {
        Element property = props == null ? null : props.element(qName);
        if(property != null)
        {
            String val = property.attributeValue("val");
            // An empty val counts as absent, so a blank attribute never replaces the default
            // character.
            if(val != null && !val.isEmpty())
            {
                return val;
            }
        }
        return defaultValue;
    }

    /**
     * Reads one element's text, substituting empty text when the element has
     * none.
     */
    private static String safeText(Element element)
    {
        String text = element.getText();
        return text == null ? "" : text;
    }

    /**
     * Creates a sequence only when multiple children are present; a single
     * child is returned as is and no children give the empty node.
     */
    private static Node sequence(List<Node> children)
    {
        if(children == null || children.isEmpty())
        {
            // Returning EMPTY lets parseAllChildren drop elements that contain nothing.
            return emptyNode();
        }
        if(children.size() == 1)
        {
            return children.get(0);
        }
        return nodeWithValue(Kind.SEQUENCE, "", "", children);
    }

    /**
     * Renders a node as linear text. In a bare context a matrix is rendered
     * without its surrounding brackets.
     */
    private static String toLinear(Node node, boolean bareContext)
    {
        if(node == null)
        {
            return "";
        }
        switch(Node.kindOf(node))
        {
            case TEXT:
                return Node.valueOf(node);
            case SEQUENCE:
                // Sequence parts are concatenated without a delimiter, and the bare context passes
                // through to them.
                return join(Node.childrenOf(node), "", bareContext);
            case FRACTION:
                String numerator = parenthesize(toLinear(node.child(0), false));
                String denominator = parenthesize(toLinear(node.child(1), false));
                return numerator + "/" + denominator;
            case ROOT:
                // The degree is trimmed, so a degree of only whitespace counts as absent.
                String degree = toLinear(node.child(0), false).trim();
                String radicand = parenthesize(toLinear(node.child(1), false));
                if(degree.isEmpty())
                {
                    // Without a degree the radical sign is followed directly by the parenthesized
                    // radicand.
                    return "√" + radicand;
                }
                return ProcessStateHolder.builderOf("√[", degree, "]").append(radicand).toString();
            case SUPERSCRIPT:
                return MathHelper.join(new StringBuilder().append(toLinear(node.child(0), false)).append("^("), toLinear(node.child(1), false), ")");
            case SUBSCRIPT:
                return MathHelper.join(new StringBuilder().append(toLinear(node.child(0), false)).append("_("), toLinear(node.child(1), false), ")");
            case SUB_SUPERSCRIPT:
                return MathHelper.join(new StringBuilder().append(toLinear(node.child(0), false)).append("_(").append(toLinear(node.child(1), false)).append(")^("), toLinear(node.child(2), false), ")");
            case PRE_SUB_SUPERSCRIPT:
                // Prescripts come before the base, and empty scripts still print their markers:
                // subscript 1, superscript 2 and base x give "_(1)^(2)x".
                return "_(" + toLinear(node.child(1), false) + ")^(" + toLinear(node.child(2), false) + ")"
                        + toLinear(node.child(0), false);
            case NARY:
                StringBuilder nary = new StringBuilder(Node.valueOf(node));
                String lower = toLinear(node.child(0), false).trim();
                String upper = toLinear(node.child(1), false).trim();
                // Unlike the script kinds, empty limits are omitted entirely, so an operator with
                // no limits renders as the operator, a space, then the body.
                if(!lower.isEmpty())
                {
                    nary.append("_(").append(lower).append(')');
                }
                if(!upper.isEmpty())
                {
                    nary.append("^(").append(upper).append(')');
                }
                nary.append(' ').append(toLinear(node.child(2), false));
                return nary.toString();
            case DELIMITER:
                // Terms are rendered in a bare context, so a matrix inside brackets is not
                // bracketed again: a 2x2 matrix gives "a, b; c, d" between the delimiter
                // characters.
                return Node.valueOf(node)
                        + join(Node.childrenOf(node), ", ", true)
                        + Node.secondaryValueOf(node);
            case MATRIX:
                // Rows are separated by "; " and cells by ", ", both rendered in a bare context.
                String rows = join(Node.childrenOf(node), "; ", true);
                // Only a matrix outside a bare context, such as one directly in a sequence, gets
                // bracket literals of its own.
                return bareContext ? rows : ErrorFactory.concat("[", rows, "]");
            case ROW:
                return join(Node.childrenOf(node), ", ", true);
            case FUNCTION:
                return toLinear(node.child(0), false) + parenthesize(toLinear(node.child(1), false));
            case ACCENT:
            case GROUP:
                // The accent or grouping character comes first, followed by its parenthesized
                // content.
                return Node.valueOf(node) + parenthesize(toLinear(node.child(0), false));
            case BAR:
                return "¯" + parenthesize(toLinear(node.child(0), false));
            case BORDER_BOX:
            case PHANTOM:
                // These wrappers add nothing visible and keep the caller's bare context for their
                // content.
                return toLinear(node.child(0), bareContext);
            case EMPTY:
            default:
                return "";
        }
    }

    private final Node root;

    private final String accessibleText;

    private OmmlEquation(Node root)
    {
        // parseElement never returns null, so this guard only matters if the constructor is passed
        // null.
        this.root = root == null ? emptyNode() : root;
        // The result is stored once here; getAccessibleText never recomputes it.
        this.accessibleText = normalizeWhitespace(toLinear(this.root, false));
    }

    public String getAccessibleText()
    {
        return accessibleText;
    }

    public Node getRoot()
    {
        return root;
    }

    private static Node nodeWithValue(Kind kind, String value, String secondaryValue, List<Node> children)
    {
        return new Node(kind, value, secondaryValue, children);
    }

    private static Node node(Kind kind, String value)
    {
        return new Node(kind, value, "", null);
    }
}
