/* A source that supplies a value when asked. */
package unnamed;

public abstract class BaseSource {
    public final SourceDependency dependency;

    public BaseSource(SourceDependency dependency) {
        this.dependency = dependency;
    }

    public abstract Object get();
}
