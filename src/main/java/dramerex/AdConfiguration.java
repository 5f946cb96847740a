// The ad SDK's ad configuration; named only as a type by AdController.
package dramerex;

public class AdConfiguration {
}
