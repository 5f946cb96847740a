// A part of the ad SDK (shrunk name) that AdLoaderImpl hands to AdLoaderBase; named only as a type.
package dramerex;

public class t41 {
}
