// What a BaseSource depends on; handed to the source when it is made.
package unnamed;

public interface SourceDependency {
}
