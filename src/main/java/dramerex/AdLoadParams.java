// The ad SDK's load parameters; named only as a type by the files in the build.
package dramerex;

public class AdLoadParams {
}
