/* A document view model that carries one flag, given when it is made. */
package unnamed;

public final class FlagViewModel extends DocumentTarget {
    public final boolean flag;

    public FlagViewModel(boolean flag) {
        this.flag = flag;
    }
}
