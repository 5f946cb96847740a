/* One operation of a fragment back-stack record: a command applied to a fragment. */
package unnamed;

public final class FragmentOp {
    public int command;
    public FragmentHost fragment;

    public FragmentOp(int command, FragmentHost fragment) {
        this.command = command;
        this.fragment = fragment;
    }
}
