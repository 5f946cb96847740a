/* The ad SDK's data that an AdRequestHandler is run with (shrunk name); no file uses a member of it. */
package dramerex;

public class d61 {
}
