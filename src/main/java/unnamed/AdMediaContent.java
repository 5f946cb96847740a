// The media content of a loaded ad; named only as a type by AdController.
package unnamed;

public class AdMediaContent {
}
