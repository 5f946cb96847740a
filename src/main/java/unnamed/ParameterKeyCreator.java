/* Creates keys for one parameters class (ParameterKeyCreatorRegistry holds one per class). */
package unnamed;

public interface ParameterKeyCreator {
}
