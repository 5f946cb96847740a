// Starts the description of an object, named by its class's simple name.
package unnamed;

public final class Describer {
    private Describer() {
    }

    public static DescriptionBuilder describe(Object object) {
        return new DescriptionBuilder(object.getClass().getSimpleName());
    }
}
