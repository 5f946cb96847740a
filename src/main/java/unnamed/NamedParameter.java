/*
 * Pairs a name that can be reassigned with a ParamValue fixed at construction.
 */
package unnamed;

public final class NamedParameter {

    public final ParamValue value;

    public String name;

    public NamedParameter(final String name, final ParamValue value) {
        this.name = name;
        this.value = value;
    }

}
