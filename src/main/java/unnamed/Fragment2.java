package unnamed;

/** A fragment of the app's screens (pages, reading panels); see FragmentHost. */
public class Fragment2 extends FragmentHost {
    // True while a predictive back gesture is popping this fragment.
    public boolean transitioning;
}
