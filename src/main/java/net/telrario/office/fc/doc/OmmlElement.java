/*
 * Wraps an OMML equation as a text leaf whose text is the equation's linear accessible text.
 */
package net.telrario.office.fc.doc;

import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.simpletext.model.LeafElement;

/**
 * A {@link LeafElement} that carries one OOXML equation as structured data.
 *
 * <p>The element's text is the equation's accessible text, while the parsed
 * {@link OmmlEquation} is kept for consumers that need its structure, such as
 * fractions, roots, matrices, N-ary operators and brackets.
 */
public final class OmmlElement extends LeafElement
{
    /** The parsed equation. */
    private final OmmlEquation equation;

    /**
     * Parses the given equation element. The {@link Element} itself is not
     * kept; only the parsed equation tree and its accessible text remain.
     */
    public OmmlElement(Element ommlRoot)
    {
        // Delegating to the private constructor lets the one parsed equation supply both the
        // superclass text and the field, because super must be called before any field is
        // assigned.
        this(OmmlEquation.parse(ommlRoot));
    }

    private OmmlElement(OmmlEquation equation)
    {
        super(equation.getAccessibleText());
        this.equation = equation;
    }

    /**
     * The parsed equation structure.
     */
    public OmmlEquation getEquation()
    {
        return equation;
    }
}
