// One step of a back stack record: the fragment it adds or removes.
package unnamed;

public class FragmentStateOperation {
    public final Fragment2 fragment;

    public FragmentStateOperation(Fragment2 fragment) {
        this.fragment = fragment;
    }
}
