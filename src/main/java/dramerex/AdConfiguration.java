// The ad SDK's ad configuration (shrunk name); named only as a type by AdController.
package dramerex;

public class AdConfiguration {
}
