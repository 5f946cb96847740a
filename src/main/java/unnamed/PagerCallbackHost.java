package unnamed;

/** The accessibility helper of a pager: it acts on the pager it was made for. */
public final class PagerCallbackHost {
    public final Object viewPager;

    public PagerCallbackHost(Object viewPager) {
        this.viewPager = viewPager;
    }
}
