package unnamed;

/** A fragment of the app's screens (pages, reading panels); see FragmentHost. */
public class Fragment2 extends FragmentHost {
}
